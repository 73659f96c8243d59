package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.os.Bundle
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.custom.views.I18nTextView

/**
 * Clase que muestra la notificación avisando al usuario de que no se ha realizado ningún cambio.
 *
 */
class DialogVisibleSignatureNoChanges(context: Context) : FDBaseDialog(context) {

    override fun getLayoutResource(): Int {
        return R.layout.dialog_visible_signature_no_changes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Closing reports nothing back to the caller, because this dialog only informs.
        findViewById<I18nTextView>(R.id.tv_dialog_visible_signature_no_changes_close).setOnClickListener {
            this.dismiss()
        }
    }
}
