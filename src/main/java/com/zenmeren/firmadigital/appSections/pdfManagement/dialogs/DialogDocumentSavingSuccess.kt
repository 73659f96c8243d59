/*
 * Shows a dialog saying the document was saved and dismisses it on its own through the base
 * dialog's handler.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.dialogs

import android.content.Context
import android.os.Bundle
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

/**
 * Dialog que avisa de que el documento se ha guardado correctamente.
 */
class DialogDocumentSavingSuccess(context: Context) : FDBaseDialog(context) {

    companion object {
        private const val TIME_SHOWING_DIALOG = 2500L
    }

    override fun getLayoutResource() = R.layout.dialog_document_saving_success

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The 2500 ms countdown starts in onCreate, not when the dialog is constructed.
        handler.postDelayed({ dismiss() }, TIME_SHOWING_DIALOG)
    }

}
