/*
 * Confirmation dialog that shows a certificate title and runs a caller-supplied action when the
 * accept button is pressed. Both setters return the dialog so the calls can be chained.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.dialogs

import android.content.Context
import android.widget.TextView
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

class DialogUserSignatureConfirmation(context: Context) : FDBaseDialog(context) {

    private val tvCertTitle = findViewById<TextView>(R.id.tv_dialog_user_signature_confirmation_title)
    private val tvAccept = findViewById<TextView>(R.id.tv_dialog_user_signature_confirmation_accept)

    fun setCertificateTitle(title : String) : DialogUserSignatureConfirmation {
        this.tvCertTitle.text = title
        return this
    }

    /**
     * The callback runs before dismiss. Until this setter is called, the accept button has no
     * click listener from this class.
     */
    fun setOnAcceptPressListener(onClickListener: Runnable) : DialogUserSignatureConfirmation {
        this.tvAccept.setOnClickListener{
            onClickListener.run()
            dismiss()
        }
        return this
    }

    override fun getLayoutResource(): Int {
        return R.layout.dialog_user_signature_confirmation
    }
}
