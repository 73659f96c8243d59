/*
 * Asks for the password of a PDF, naming the file in the description. The entered text goes to the
 * caller's consumer only when it is not empty. The single-argument constructor sets neither the
 * description nor the accept action, so only the three-argument one gives a working dialog.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.dialogs

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.util.Consumer
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

/**
 * Dialog que pide la contraseña de un documento PDF.
 */
class DialogPdfPasswordInput : FDBaseDialog {

    private val tvDescription = findViewById<TextView>(R.id.tv_pdf_password_input_description)
    private val etPassword = findViewById<EditText>(R.id.et_pdf_password_input)
    private val tvAccept = findViewById<TextView>(R.id.tv_pdf_password_input_accept)

    constructor(context: Context) : super(context)

    /**
     * Delegates to the base constructor first, then sets the file name into the translated
     * placeholder text and wires the accept button.
     */
    constructor(ctx: Context, pdfFileName: String, onPasswordSet: Consumer<String>) : this(ctx) {

        tvDescription.text = String.format(I18nUtils.getTranslatedResource(R.string.TR_INTRODUCE_LA_CONTRASENYA_DEL_DOCUMENTO_PDF_PLACEHOLDER), pdfFileName)

        tvAccept.setOnClickListener {
            // This checks only for zero length, so a password of spaces is accepted. An empty
            // field shows a short toast and leaves the dialog open.
            if (etPassword.text.toString().isEmpty()) {
                Toast.makeText(context, I18nUtils.getTranslatedResource(R.string.TR_INTRODUCE_UNA_CONTRASENYA), Toast.LENGTH_SHORT).show()
            } else {
                onPasswordSet.accept(etPassword.text.toString())
                dismiss()
            }
        }

    }

    override fun getLayoutResource() = R.layout.dialog_pdf_password_input
}
