/*
 * Lets the user choose the file name and folder under which a signed PDF will be saved, then hands
 * the resulting absolute path to a caller-supplied listener. onCreate proposes a name derived from
 * the source PDF and the cached default folder. It wires the cancel, change-folder and save
 * buttons. Changing the folder is asynchronous: the button only starts SearchDocumentsActivity,
 * and the host must feed the picked path back through setNewParentDirectory. Saving builds the
 * path, warns first if a file with that name already exists, and dismisses before notifying the
 * listener.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.util.Consumer
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.tracker.TrackerManager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHome.SearchDocumentsActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils
import java.io.File

class DialogSelectSignedPdfLocation(private val activity: Activity, private val path : String) : FDBaseDialog(activity) {

    /**
     * Set through setOnAcceptPressListener; until it is set, pressing save returns at once and the
     * dialog stays open.
     */
    private lateinit var onAcceptPressListener : Consumer<String>

    private lateinit var pdfDocumentParentDir : File

    private val etDocName           = findViewById<EditText>(R.id.et_dialog_select_signed_pdf_location_name)
    private val tvDirName           = findViewById<TextView>(R.id.tv_dialog_select_signed_pdf_location_dir_name)
    private val tvChangeDir         = findViewById<View>(R.id.tv_dialog_select_signed_pdf_location_change)
    private val tvSave              = findViewById<View>(R.id.tv_dialog_select_signed_pdf_location_save)
    private val tvCancel            = findViewById<View>(R.id.tv_dialog_select_signed_pdf_location_cancel)

    private val FILE_NAME_EXTRA_SUFFIX = I18nUtils.getTranslatedResource(R.string.TR_FIRMADO_PDF)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pdfDocument = File(this.path)

        // onCreate always resets the folder to the cached default, so a folder passed to
        // setNewParentDirectory before the dialog is created is replaced here.
        this.pdfDocumentParentDir = FDApplicationCache.getInstance().getDefaultDirectory()
        // Replaces each ".pdf" in the source name with the translated suffix; the match is
        // case-sensitive, so "acta.pdf" becomes "acta" plus the suffix while "Acta.PDF" is
        // proposed unchanged.
        this.etDocName.setText(pdfDocument.name.replace(".pdf", FILE_NAME_EXTRA_SUFFIX))

        updateParentDirectoryName()

        tvCancel.setOnClickListener {
            dismiss()
        }

        tvChangeDir.setOnClickListener {
            // Only opens the folder picker; the chosen folder reaches this dialog when the host
            // passes the result to setNewParentDirectory.
            SearchDocumentsActivity.startForResult(activity, true)
        }

        tvSave.setOnClickListener{
            val context = context
            if(context is FDBaseActivity){
                context.hideKeyboard()
            }

            // TRACKER
            TrackerManager.getInstance().trackEvent("PDF_MANAGEMENT", "GUARDAR", "")

            onSavePressed()
        }
    }

    private fun onSavePressed(){
        if (!this::onAcceptPressListener.isInitialized) {
            return
        }

        val finalPdfDocumentName = getFinalPdfDocumentName(this.pdfDocumentParentDir)
        // For an existing file the listener is called only from the warning dialog's callback,
        // with the same path; this dialog neither renames nor deletes the existing file.
        if(File(finalPdfDocumentName).exists()){

            val title               = I18nUtils.getTranslatedResource(R.string.TR_YA_EXISTE_UN_FICHERO_CON_ESTE_NOMBRE)
            val acceptBtnTitle      = I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR)
            val listener = DialogInterface.OnClickListener { dialog, which ->
                dismiss()
                this.onAcceptPressListener.accept(finalPdfDocumentName)
            }
            DialogUtils.showDialog(context, title, acceptBtnTitle, listener)
        }else{
            dismiss()
            this.onAcceptPressListener.accept(finalPdfDocumentName)
        }
    }

    /**
     * Joins the folder's absolute path and the typed name, appending ".pdf" when the lowercased
     * name does not already end in "pdf": "acta" under /x gives "/x/acta.pdf", while "Acta.PDF" is
     * kept as typed.
     */
    private fun getFinalPdfDocumentName(parentDir: File) : String {

        var docName = this.etDocName.text.toString()
        docName = if (!docName.lowercase().endsWith("pdf")) "$docName.pdf" else docName
        return "${parentDir.absolutePath}/$docName"
    }

    /**
     * Compares absolute paths with PdfFileUtils' default root; a match shows the translated home
     * label, and any other folder shows only its last path segment.
     */
    private fun updateParentDirectoryName() {
        if (this.pdfDocumentParentDir.absolutePath == PdfFileUtils.DEFAULT_ROOT_DIRECTORY.absolutePath) {
            this.tvDirName.text = I18nUtils.getTranslatedResource(R.string.TR_HOME)
        } else {
            this.tvDirName.text = this.pdfDocumentParentDir.name ?: ""
        }
    }

    fun setNewParentDirectory(path: String?) {
        // A null or empty path is ignored, keeping the current folder and label.
        if(!path.isNullOrEmpty()){
            this.pdfDocumentParentDir = File(path)
            updateParentDirectoryName()
        }
    }

    /**
     * Returns the dialog so that the setup call can be chained after construction.
     */
    fun setOnAcceptPressListener(onAcceptPressList : Consumer<String>) : DialogSelectSignedPdfLocation {
        this.onAcceptPressListener = onAcceptPressList
        return this
    }

    override fun getLayoutResource(): Int {
        return R.layout.dialog_select_signed_pdf_location
    }
}
