/*
 * Shows a dialog that explains how to add a signature. It closes itself after three seconds, and a
 * row lets the user choose not to see it again.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.dialogs

import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

/**
 * Muestra un dialog informativo para explicar cómo se debe agregar una firma.
 */
class DialogHowToAddSignatureExplain(context: Context) : FDBaseDialog(context) {

    private val cboxDontShowAnymore = findViewById<CheckBox>(R.id.cbox_dialog_how_to_add_signature_explain)
    private val llDontShowAnymore = findViewById<LinearLayout>(R.id.ll_dialog_how_to_add_signature_explain)

    companion object {
        const val TIME_SHOWING_DIALOG = 3000L
    }

    override fun getLayoutResource(): Int = R.layout.dialog_how_to_add_signature_explain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tapping the row flips the checkbox and saves the opposite value as the "should show"
        // flag. When the box is checked, false is stored and the dialog is marked not to be shown.
        llDontShowAnymore.setOnClickListener {
            cboxDontShowAnymore.isChecked = !cboxDontShowAnymore.isChecked
            FDApplicationCache.getInstance().updateHowToAddSignatureDialogShouldShow(!cboxDontShowAnymore.isChecked)
        }

        // The dialog closes after 3000 ms whether or not the user has touched the checkbox.
        handler.postDelayed({ dismiss() }, TIME_SHOWING_DIALOG)
    }
}
