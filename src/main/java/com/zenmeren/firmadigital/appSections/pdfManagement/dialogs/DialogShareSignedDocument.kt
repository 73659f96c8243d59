/*
 * Shows the file name of a signed PDF and offers to share it through IntentUtils.sharePDF,
 * recording a tracker event for each share press. Cancel simply dismisses the dialog.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.dialogs

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import android.view.View
import com.zenmeren.commons.tracker.TrackerManager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.utils.IntentUtils
import java.io.File

/**
 * Dialog used to share a signed PDF document.
 *
 * @param context Context.
 * @param docPath PDF document to share path.
 */
class DialogShareSignedDocument(context: Context, private val docPath: String) : FDBaseDialog(
    context
) {

    private val tvDocName: TextView = findViewById(R.id.tv_dialog_share_signed_document_name)
    private val tvShare: View = findViewById(R.id.tv_dialog_share_signed_document_share)
    private val tvCancel: View = findViewById(R.id.tv_dialog_share_signed_document_cancel)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val docFile = File(this.docPath)
        this.tvDocName.text = docFile.name

        this.tvShare.setOnClickListener{
            // TRACKER
            TrackerManager.getInstance().trackEvent("PDF_MANAGEMENT", "COMPARTIR", "")

            // The dialog closes only when sharePDF reports success; on false it stays open, so the
            // user can retry or cancel.
            if(IntentUtils.sharePDF(context, docFile)){
                dismiss()
            }
        }

        this.tvCancel.setOnClickListener{
            dismiss()
        }

    }

    override fun getLayoutResource(): Int {
        return R.layout.dialog_share_signed_document
    }
}
