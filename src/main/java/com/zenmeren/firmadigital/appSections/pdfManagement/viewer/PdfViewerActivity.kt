/*
 * Displays a PDF through the Radaee Document and PDFLayoutView, and walks the user from opening it
 * to saving a signed copy. The path comes from the launching intent, and loadPdfFile opens it,
 * asking for a password when needed. The sign button then steps through certificate selection,
 * signature options, an optional long-press placement of a visible signature, a confirmation
 * dialog, PdfSignerTask and finally the save-location dialog. The flags waitingForSignatureArea
 * and annotationAddedAndPending, together with pdfSignedData, record the current step and decide
 * what the sign, back and help buttons and a new intent do. onDestroy closes the document and
 * empties the cache directory.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.viewer

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Consumer
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.tracker.TrackerManager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogHowToAddSignatureExplain
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogPdfPasswordInput
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogSelectSignedPdfLocation
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogUserSignatureConfirmation
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SelectCertificateActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SignatureOptionsActivity
import com.zenmeren.firmadigital.appSections.tabHome.SearchDocumentsActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogDocumentSavingSuccess
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogShareSignedDocument
import com.zenmeren.firmadigital.appSections.tabHelp.HelpFragment
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.utils.BillingManager
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.GeoLocationUtils
import com.zenmeren.firmadigital.utils.REQUEST_CODE_MANAGE_PDF
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_CERTIFICATE
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_DIRECTORY
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SIGNATURE_OPTIONS
import com.zenmeren.firmadigital.utils.RadaeeUserDataToPDFUtils
import com.zenmeren.firmadigital.utils.SignaturesManager
import com.zenmeren.firmadigital.utils.pdfSignement.CertificateUtils
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils
import com.zenmeren.firmadigital.utils.pdfSignement.PdfSignerTask
import com.zenmeren.firmadigital.utils.pdfSignement.SignListener
import com.microsoft.appcenter.crashes.Crashes
import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.pdf.Page
import com.radaee.reader.PDFLayoutView
import com.radaee.view.ILayoutView
import es.gob.afirma.signers.pades.BadPdfPasswordException
import java.io.File
import java.io.FileOutputStream
import java.security.cert.X509Certificate
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_pdf_viewer.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shows a PDF and drives the signing flow: certificate selection, signature options,
 * an optional visible-signature area placed by long press, confirmation, signing through
 * PdfSignerTask, then saving through the location dialog.
 */
class PdfViewerActivity
    : FDBaseActivity()
    , ILayoutView.PDFLayoutListener
    , SignListener {

    // Launch helpers, the intent extra key, and the result codes of Document.Open that loadPdfFile
    // maps to messages.
    companion object {
        const val EXTRA_PDF_FILE_ABS_PATH = "extraPdfFileAbsolutePath"
        private const val TAG = "PdfViewerActivity"

        /**
         * Gates every call made through log; when false, Log.d is never reached.
         */
        private const val LOG_ENABLED = true

        /**
         * Compared against the Int returned by Document.Open in loadPdfFile; any other value falls
         * to the generic unknown-error dialog.
         */
        private const val PDF_OPEN_SUCCESS = 0
        private const val PDF_OPEN_NEED_PASSWORD = -1
        private const val PDF_OPEN_UNKNOWN_ENCRYPTION = -2
        private const val PDF_OPEN_DAMAGED_FILE = -3
        private const val PDF_OPEN_ACCESS_DENIED = -10

        private const val TIME_SHOWING_ANNOTATED_AREA = 1600L

        /**
         * Starts the viewer without expecting a result. initDataFromIntent reads the path back
         * from EXTRA_PDF_FILE_ABS_PATH. The purchase listener below also uses this to reopen the
         * same file.
         */
        fun start(context: Context, pdfFileAbsPath: String) {
            context.startActivity(Intent(context, PdfViewerActivity::class.java).apply {
                putExtra(EXTRA_PDF_FILE_ABS_PATH, pdfFileAbsPath)
            })
        }

        /**
         * REQUEST_CODE_MANAGE_PDF is not handled here; the caller receives RESULT_OK once the signed file
         * is saved.
         */
        fun startForResult(activity: Activity, pdfFileAbsPath: String) = activity.startActivityForResult(Intent(activity, PdfViewerActivity::class.java).apply {
            putExtra(EXTRA_PDF_FILE_ABS_PATH, pdfFileAbsPath)
        }, REQUEST_CODE_MANAGE_PDF)

        /**
         * Fragment variant: the request is issued through the fragment, so the fragment's own
         * onActivityResult receives REQUEST_CODE_MANAGE_PDF.
         */
        fun startForResult(fragment: Fragment, pdfFileAbsPath: String) = fragment.startActivityForResult(Intent(fragment.context, PdfViewerActivity::class.java).apply {
            putExtra(EXTRA_PDF_FILE_ABS_PATH, pdfFileAbsPath)
        }, REQUEST_CODE_MANAGE_PDF)
    }

    // Path of the file being shown, or an empty string when the intent carried nothing usable.
    // initDataFromIntent sets it, and sets it again for each accepted new intent.
    private lateinit var pdfFilePath: String
    private var pdfDocument: Document? = null
    // Password typed into DialogPdfPasswordInput. It is reused when the file is reopened after a
    // page modification and is passed to PdfSignerTask. It is null while no password has been
    // asked for.
    private var pdfDocPassword: String? = null
    private var selectedCertificateAlias: String? = null
    private var selectedCertificate: X509Certificate? = null
    // Bytes from a successful signing. Non-null means a signed document exists but has not been
    // saved; showSaveDialog sets it back to null after writing the file.
    private var pdfSignedData: ByteArray? = null
    // IO job that fills selectedCertificate; the signature options result joins it before showing
    // the confirmation dialog.
    private var certificateLoad: Job? = null
    // Rebuilt by initDialogs whenever the path changes, because the dialog is constructed with the
    // current file path.
    private lateinit var dialogSelectPdfLocation: DialogSelectSignedPdfLocation

    // waitingForSignatureArea is true from an OK signature-options result with visible signatures
    // enabled until a long press places the area. annotationAddedAndPending is then true until
    // signing succeeds.
    private var waitingForSignatureArea = false
    private var annotationAddedAndPending = false
    // Adds and moves the visible-signature annotation on one Document instance. OnPDFPageModified,
    // saveAnnotatedDocument and addVisibleSignature all need it to exist.
    private lateinit var userDataToPDFUtils: RadaeeUserDataToPDFUtils


    // The path must be read before initDialogs and loadPdfFile use it. The purchase listener
    // registered here is removed in onDestroy.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        initDataFromIntent(intent)
        initViews()
        initDialogs()
        loadPdfFile(pdfFilePath)

        BillingManager.addOnNewPurchaseHandledListener(onNewPurchaseHandledListener)
    }

    // After a purchase is handled, a viewer is started again for the same file. The isInitialized
    // check covers a callback that arrives before the path was read.
    private val onNewPurchaseHandledListener = Runnable {
        if (this::pdfFilePath.isInitialized) {
            start(this, pdfFilePath)
        }
    }

    private fun initDataFromIntent(intent: Intent) {
        // Share intents carry the Uri in EXTRA_STREAM and view intents carry it in data; either
        // Uri is handed to PdfFileUtils.copyToAppCache, whose returned String becomes the path.
        // In-app launches pass the path directly, and any other intent yields an empty path.
        pdfFilePath = if (intent.action == Intent.ACTION_SEND && intent.hasExtra(Intent.EXTRA_STREAM)) {
            val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)!! as Uri
            PdfFileUtils.copyToAppCache(uri, this)
        } else if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
            val uri = intent.data!!
            PdfFileUtils.copyToAppCache(uri, this)
        } else {
            intent.getStringExtra(EXTRA_PDF_FILE_ABS_PATH) ?: ""
        }

        // An empty path shows an error whose button goes back. loadPdfFile is still called
        // afterwards and shows its own not-found dialog for the same empty path.
        if (pdfFilePath.isEmpty()) {
            DialogUtils.showDialog(this, getTR(R.string.TR_NO_HA_SIDO_POSIBLE_LEER_EL_DOCUMENTO_PDF),
                    DialogInterface.OnClickListener { _, _ -> onBackPressed() }
            )
        } else {
            tv_pdf_viewer_title.text = getFileName()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }

        // pdfSignedData is set to null once a signed document has been saved
        if (pdfSignedData == null && !waitingForSignatureArea) {
            resetViewsAndData(intent)
        } else {
            // A placement in progress takes priority over unsaved signed data for the warning
            // text. Only the accept button applies the new intent through resetViewsAndData;
            // otherwise the current document stays.
            DialogUtils.showDialog(this,
                    getTR(
                            if (waitingForSignatureArea) {
                                R.string.TR_ESTAS_EN_PROCESO_DE_FIRMA_DE_UN_DOCUMENTO
                            } else {
                                R.string.TR_TIENE_UN_DOCUMENT_FIRMADO_SEGURO_QUIERE_SALIR
                            }
                    ),
                    getTR(R.string.TR_ACEPTAR),
                    DialogInterface.OnClickListener { _, _ -> resetViewsAndData(intent) }
            )
        }
    }

    // The path is read from the new intent before the old document is closed, then the new file is
    // loaded. Signed data, the placement state and the button are reset last.
    private fun resetViewsAndData(intent: Intent) {
        initDataFromIntent(intent)
        initDialogs()
        closeCurrentPdfDocument()
        loadPdfFile(pdfFilePath)

        pdfSignedData = null
        waitingForSignatureArea = false
        annotationAddedAndPending = false
        // The annotation helper stays bound to the closed document: its touch handling is dropped
        // until the next options result builds one for the new document.
        pdf_layout_view.setCustomOnTouchListener(View.OnTouchListener { _, _ -> false })
        tv_pdf_viewer_sign_doc.text = getTR(R.string.TR_FIRMAR)
        tv_pdf_viewer_sign_doc.isEnabled = true
    }

    private fun initViews() {
        img_pdf_viewer_back.setOnClickListener {
            onBackPressed()
        }

        img_pdf_viewer_help.setOnClickListener {
            // The help page index is picked from the signing state: a pending placement is checked
            // first, then unsaved signed data, and otherwise 0 is used.
            val screenInHelpDrawer = if (waitingForSignatureArea) {
                4
            } else if (pdfSignedData != null) {
                5
            } else {
                0
            }
            HelpFragment.startHelpByStepsViewPagerActivity(this, screenInHelpDrawer)
        }

        tv_pdf_viewer_sign_doc.setOnClickListener {
            onSignButtonPressed()
        }

        // A long press only acts while waitingForSignatureArea is set. userDataToPDFUtils is
        // normally created by the signature options result; it is created here only if that has not happened.
        pdf_layout_view.setOnCustomLongTimePressCallback(Consumer { pair: Pair<Float, Float>? ->
            if (waitingForSignatureArea) {
                if (this::userDataToPDFUtils.isInitialized.not()) {
                    userDataToPDFUtils = RadaeeUserDataToPDFUtils(pdfDocument!!, pdf_layout_view, FDApplicationCache.getInstance())
                }
                // The press coordinates arrive as nullable boxed floats and are unwrapped into a
                // Kotlin Pair for the helper.
                userDataToPDFUtils.addSignatureAnnotation(kotlin.Pair(pair!!.first!!, pair.second!!))

                // On success the flow moves from placement to pending confirmation, and the button
                // becomes the finish-signing action. On failure the retry dialog reopens the
                // confirmation step.
                if (!addVisibleSignature()) {
                    onPdfSignProcessErrorWithRestartOption(getTR(R.string.TR_HA_OCURRIDO_UN_ERROR_ANYADIENDO_LA_FIRMA_AL_DOC))
                } else {
                    waitingForSignatureArea = false
                    annotationAddedAndPending = true
                    tv_pdf_viewer_sign_doc.text = getTR(R.string.TR_FINALIZAR_FIRMADO)
                    tv_pdf_viewer_sign_doc.isEnabled = true
                }
            }
        })
    }

    // Each press is tracked as either saving or signing. The branches run by priority: unsaved
    // signed data is saved, a placed annotation goes to confirmation, and with no signatures left
    // the no-available-signatures dialog shows. Otherwise the user is authenticated before
    // certificate selection opens.
    private fun onSignButtonPressed() {
        TrackerManager.getInstance().trackEvent(
                "PDF_MANAGEMENT",
                if (pdfSignedData != null) "GUARDAR_ARCHIVO" else "FIRMAR",
                ""
        )

        if (pdfSignedData != null) {
            showSaveDialog()
        } else if (annotationAddedAndPending) {
            showSignatureConfirmationDialog()
        } else if (!SignaturesManager.getInstance().canSignDocuments()) {
            DialogUtils.showNoAvailableSignaturesDialog(this)
        } else {
            SignaturesManager.getInstance().checkAndManageUserAuthentication(this, Consumer { authSuccess ->
                if (authSuccess) {
                    SelectCertificateActivity.startForResult(this)
                    // The button stays disabled until a result re-enables it, so a second press
                    // cannot open another selection. OnPDFAnnotTapped also reads a disabled button
                    // as meaning the flow is underway.
                    tv_pdf_viewer_sign_doc.isEnabled = false
                } else {
                    log("Failed to authenticate user")
                }
            })
        }
    }

    private fun initDialogs() {
        dialogSelectPdfLocation = DialogSelectSignedPdfLocation(this, pdfFilePath)
    }

    // Leaving is confirmed first when an annotation is placed but not yet signed, or when signed
    // data is unsaved; the first case wins if both hold. In the second case the positive button
    // opens the save dialog instead of leaving.
    override fun onBackPressed() {
        if (annotationAddedAndPending) { // waiting for user to confirm addition of signature
            AlertDialog.Builder(this).setTitle(getTR(R.string.TR_NOMBRE_APP))
                    .setMessage(getTR(R.string.TR_EL_FICHERO_ESTA_SIN_FIRMAR))
                    .setCancelable(false)
                    .setPositiveButton(getTR(R.string.TR_CONTINUAR_FIRMANDO)) { _, _ -> }
                    .setNegativeButton(getTR(R.string.TR_SALIR)) { _, _ ->
                        super.onBackPressed()
                    }.show()
        } else if (pdfSignedData != null) { // pdfSignedData made to be null when a document is considered saved
            AlertDialog.Builder(this).setTitle(getTR(R.string.TR_NOMBRE_APP))
                    .setMessage(getTR(R.string.TR_EL_FICHERO_ESTA_SIN_GUARDAR))
                    .setCancelable(false)
                    .setPositiveButton(getTR(R.string.TR_GUARDAR_ARCHIVO)) { _, _ -> showSaveDialog() }
                    .setNegativeButton(getTR(R.string.TR_SALIR)) { _, _ ->
                        super.onBackPressed()
                    }.show()
        } else {
            super.onBackPressed()
        }
    }

    // The certificate selection returns an alias, the signature options their result, and the folder
    // search a directory for the save dialog.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SELECT_CERTIFICATE -> {
                // An OK result must carry the alias extra, and OK without it falls to the
                // unexpected-error dialog. A cancel re-enables the sign button.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(SelectCertificateActivity.EXTRA_CERTIFICATE_ALIAS)) {
                    selectedCertificateAlias = data.getStringExtra(SelectCertificateActivity.EXTRA_CERTIFICATE_ALIAS)
                    if (selectedCertificateAlias != null && selectedCertificateAlias!!.isNotEmpty()) {
                        // The certificate loads on an IO thread while the signature options screen
                        // opens at once. showSignatureConfirmationDialog needs selectedCertificate
                        // to be non-null, and shows the unexpected-error dialog otherwise, so the
                        // signature options result waits for this load first.
                        certificateLoad = CoroutineScope(Dispatchers.IO).launch {
                            selectedCertificate = CertificateUtils.getCertificateFromAlias(this@PdfViewerActivity, selectedCertificateAlias!!, handler)
                        }
                    }
                    // The options screen receives the path, the password and the document's
                    // Producer metadata; the metadata is null when no document is open.
                    SignatureOptionsActivity.startForResult(this, pdfFilePath, pdfDocPassword, pdfDocument?.GetMeta("Producer"))
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    DialogUtils.showLongToast(this, R.string.TR_OPERACION_CANCELADA)
                    tv_pdf_viewer_sign_doc.isEnabled = true
                } else {
                    showUnexpectedErrorDialog()
                }
            }

            REQUEST_CODE_SIGNATURE_OPTIONS -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A fresh helper is built for the document open now, replacing any helper
                        // from an earlier round or a previous file.
                        userDataToPDFUtils = RadaeeUserDataToPDFUtils(pdfDocument!!, pdf_layout_view, FDApplicationCache.getInstance())
                        // With visible signatures the flow waits for a long press. Without them it
                        // goes straight to confirmation once the certificate load has finished.
                        if (FDApplicationCache.getInstance().isVisibleSignatureEnabled()) {
                            if (FDApplicationCache.getInstance().shouldShowHowToAddSignatureDialogExplain()) {
                                DialogHowToAddSignatureExplain(this).show()
                            }
                            waitingForSignatureArea = true
                        } else {
                            // Main.immediate keeps the dialog on the main thread. join suspends
                            // without blocking that thread and returns at once if the load already
                            // ended or never started.
                            CoroutineScope(Dispatchers.Main.immediate).launch {
                                certificateLoad?.join()
                                showSignatureConfirmationDialog()
                            }
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        DialogUtils.showLongToast(this, R.string.TR_OPERACION_CANCELADA)
                        tv_pdf_viewer_sign_doc.isEnabled = true
                    }
                    else -> showUnexpectedErrorDialog()
                }
            }

            REQUEST_CODE_SELECT_DIRECTORY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Hands the chosen folder to the save dialog so the next save targets it.
                    dialogSelectPdfLocation.setNewParentDirectory(data.getStringExtra(SearchDocumentsActivity.EXTRA_SELECTED_DIRECTORY))
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Takes everything after the last separator: "/sdcard/Docs/contract.pdf" gives "contract.pdf".
    // A path with no separator gives lastIndexOf -1 + 1 = 0, which is the whole string.
    private fun getFileName(): String {
        return if (pdfFilePath.isEmpty()) {
            ""
        } else {
            val initPointFileName = pdfFilePath.lastIndexOf(File.separatorChar) + 1
            pdfFilePath.substring(initPointFileName)
        }
    }

    // Opens the file into a new Document and attaches it to the layout view on success. A password
    // request shows DialogPdfPasswordInput, whose answer calls this method again with
    // numOfAttempts + 1, so the wrong-password toast appears only from the second try on. Other
    // failures show a dialog whose button closes the screen.
    private fun loadPdfFile(fileAbsPath: String, password: String = "", numOfAttempts: Int = 0) {
        if (fileAbsPath.isEmpty()) {
            showDialog(R.string.TR_NO_SE_HA_ENCONTRADO_EL_DOCUMENTO, closeScreenDialogListener)
            return
        }

        pdfDocument = Document()
        val openResult = pdfDocument?.Open(fileAbsPath, password)
        when (openResult) {
            PDF_OPEN_SUCCESS -> pdf_layout_view.PDFOpen(pdfDocument, this)
            PDF_OPEN_NEED_PASSWORD -> {
                if (numOfAttempts > 0) {
                    DialogUtils.showLongToast(this, R.string.TR_CONTRASENYA_INCORRECTA)
                }
                DialogPdfPasswordInput(this, getFileName(), Consumer {
                    // The password is stored before the retry, so later reloads and signing reuse
                    // it.
                    pdfDocPassword = it
                    loadPdfFile(fileAbsPath, it!!, numOfAttempts + 1)
                }).show()
            }
            PDF_OPEN_UNKNOWN_ENCRYPTION -> showDialog(R.string.TR_PDF_ENCRIPTACION_DESCONOCIDA, closeScreenDialogListener)
            PDF_OPEN_DAMAGED_FILE -> showDialog(R.string.TR_EL_DOCUMENTO_SELECCIONADO_ESTA_DANYADO, closeScreenDialogListener)
            PDF_OPEN_ACCESS_DENIED -> showDialog(R.string.TR_ACCESO_PDF_DENEGADO, closeScreenDialogListener)
            else -> showDialog(R.string.TR_ERROR_DESCONOCIDO_ABRIENDO_PDF, closeScreenDialogListener)
        }
    }

    // The listener receives the chosen path. On success it sets RESULT_OK for the caller and
    // clears pdfSignedData, so back presses and new intents no longer warn. It then shows the
    // success and share dialogs in turn and finishes when the share dialog is dismissed. On
    // failure the signed data is kept, so another save can be tried.
    private fun showSaveDialog() {
        dialogSelectPdfLocation.setOnAcceptPressListener(Consumer { docPath ->
            if (saveEditedAndSignedDocument(docPath, pdfSignedData)) {
                setResult(Activity.RESULT_OK)
                pdfSignedData = null
                DialogDocumentSavingSuccess(this).addOnDismissListener {
                    DialogShareSignedDocument(this, docPath).addOnDismissListener {
                        finish()
                    }.show()
                }.show()
            } else {
                showDialogMessage(R.string.TR_HA_OCURRIDO_UN_ERROR_GUARDANDO_EL_FICHERO_FIRMADO)
            }
        }).show()
    }

    // Called when signing finishes. It stores the signed bytes, ends the pending-annotation state,
    // uses up one signature and turns the button into the save action.
    override fun onSignSuccess(signedData: ByteArray) {
        hideLoadingDialog()

        pdfSignedData = signedData
        annotationAddedAndPending = false

        SignaturesManager.getInstance().decreaseNumSignaturesByOne()
        DialogUtils.showLongToast(this, R.string.TR_DOCUMENTO_FIRMADO)
        tv_pdf_viewer_sign_doc.text = getTR(R.string.TR_GUARDAR_ARCHIVO)
        tv_pdf_viewer_sign_doc.isEnabled = true
    }

    override fun onSignError(throwable: Throwable, message: String) {
        hideLoadingDialog()

        // A bad password restarts signing with the newly typed password on getTempEditedDocPath.
        // That path is the edited copy with visible signatures, or the original file otherwise.
        // The wrong-password toast shows only if a password had already been given.
        if (throwable is BadPdfPasswordException) {
            // the document could not be processed with the current password, so ask the user for it and try again
            if (pdfDocPassword != null) {
                DialogUtils.showLongToast(R.string.TR_CONTRASENYA_INCORRECTA)
            }
            DialogPdfPasswordInput(this, getFileName(), Consumer {
                pdfDocPassword = it
                tryToSignTheDocWithCertificate(getTempEditedDocPath(), pdfDocPassword)
            }).show()
        } else {
            // Other errors are reported with the message, the file path, the alias and whether the
            // certificate had loaded, and then the retry dialog is shown.
            val data = HashMap<String, String>()
            data["message"] = message
            data["pdfFile"] = pdfFilePath
            data["cert"] = "$selectedCertificateAlias; isLoaded: ${selectedCertificate != null}"
            Crashes.trackError(throwable, data, null)
            onPdfSignProcessErrorWithRestartOption(message)
        }
    }

    // Private methods ------------------------------------------------------------------------------

    /**
     * Function to save current edited document with its new signature [signature] on a new file located on [absPath]
     */
    internal fun saveEditedAndSignedDocument(absPath: String, signature: ByteArray?): Boolean {
        // A null signature returns false without touching the file. Any exception while opening or
        // writing also returns false, and use closes the stream either way. An existing file at
        // absPath is overwritten.
        if (signature == null) {
            return false
        }
        return try {
            FileOutputStream(absPath).use {
                it.write(signature.clone())
                it.flush()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    // Requires selectedCertificate. Its title is shown, and accepting writes the annotated copy
    // and then signs that path. A null path from saving ends in the retry dialog.
    private fun showSignatureConfirmationDialog() {
        if (selectedCertificate != null) {
            DialogUserSignatureConfirmation(this).setCertificateTitle(selectedCertificate?.let { CertificateUtils.getTitle(it) } ?: "")
                    .setOnAcceptPressListener(Runnable {
                        val path = saveAnnotatedDocument()
                        if (path != null) {
                            tryToSignTheDocWithCertificate(path, pdfDocPassword)
                        } else {
                            onPdfSignProcessErrorWithRestartOption(getTR(R.string.TR_HA_OCURRIDO_UN_ERROR_GUARDANDO_EL_FICHERO_PDF_TEMP))
                        }
                    }).show()
        } else {
            showUnexpectedErrorDialog()
        }
    }

    // Retry goes back to the confirmation dialog, so the same certificate and annotation are used
    // again.
    private fun onPdfSignProcessErrorWithRestartOption(errorMessage: String) {
        DialogUtils.showDialog(this, errorMessage,
                I18nUtils.getTranslatedResource(R.string.TR_REINTENTAR), DialogInterface.OnClickListener { _, _ ->
            showSignatureConfirmationDialog()
        })
    }

    // The loading dialog shown here is hidden again in onSignSuccess and onSignError, the
    // SignListener callbacks.
    private fun tryToSignTheDocWithCertificate(path: String, docPassword: String? = null) {
        showLoadingDialog()
        // Requires selectedCertificateAlias, which is set by the certificate selection result.
        PdfSignerTask(this, path, selectedCertificateAlias!!, this).execute(docPassword)
    }

    // With visible signatures the extension is cut off and the name placed in the cache. For
    // example, "contract.pdf" has lastIndexOf of pdf at 9, so endIndex is 8, giving
    // "<cacheDir>/contract_edited.pdf". Without visible signatures the original path is returned.
    private fun getTempEditedDocPath(isVisibleSignEnabled: Boolean = FDApplicationCache.getInstance().isVisibleSignatureEnabled()): String {
        var fileName = getFileName()
        if (fileName.endsWith("pdf")) {
            val endIndex = fileName.lastIndexOf("pdf") - 1
            fileName = fileName.substring(0, endIndex)
        }

        return if (isVisibleSignEnabled) {
            "${cacheDir.path}/${fileName}_edited.pdf"
        } else {
            pdfFilePath
        }
    }

    // With visible signatures the annotation is locked in place and the whole document is saved to
    // the temporary path, with IsEncrypted passed as SaveAs's second argument; a failed save
    // returns null. Without visible signatures nothing is written and the original path is
    // returned.
    private fun saveAnnotatedDocument(): String? {
        return if (FDApplicationCache.getInstance().isVisibleSignatureEnabled()) {
            userDataToPDFUtils.lockAnnotationPosition()
            val filePathWhereEditedDocWillBeSaved = getTempEditedDocPath(true)
            if (pdfDocument?.SaveAs(filePathWhereEditedDocWillBeSaved, pdfDocument != null && pdfDocument!!.IsEncrypted()) == true) {
                filePathWhereEditedDocWillBeSaved
            } else {
                null
            }
        } else {
            pdfFilePath
        }
    }

    // A true result lets the long-press flow continue. With visible signatures an open document is
    // required: location updates are stopped, and the helper's result from writing the
    // user-configured data is returned.
    private fun addVisibleSignature(): Boolean {
        if (!FDApplicationCache.getInstance().isVisibleSignatureEnabled()) {
            // it is not using a visible signature so return true to continue the flow as normal
            return true
        }
        return if (pdfDocument == null) {
            false
        } else {
            GeoLocationUtils.finishLocationUpdates()
            userDataToPDFUtils.addSignatureUserConfiguredData()
        }
    }

    // --------------------------------------------------------------------------------------------

    override fun OnPDFLongPressed(x: Float, y: Float) {
    }

    // A double tap zooms by Global.zoomStep around the tap point. At minimum scale the step resets
    // to +1, once zoom exceeds Global.zoomLevel the step turns negative, and back at zoom 1 it
    // turns positive again. Example: zoom 1.0 with step -1 flips to +1 and goes to 2.0.
    override fun OnPDFDoubleTapped(x: Float, y: Float): Boolean {
        val zoom = pdf_layout_view.PDFGetZoom()
        if (pdf_layout_view.PDFGetScale() <= pdf_layout_view.PDFGetMinScale())
            Global.zoomStep = 1.0f
        if (zoom > Global.zoomLevel && Global.zoomStep > 0 || zoom == 1.0f && Global.zoomStep < 0)
            Global.zoomStep *= -1.0f
        pdf_layout_view.PDFSetZoom(x.toInt(), y.toInt(), pdf_layout_view.PDFGetPos(x.toInt(), y.toInt()), zoom + Global.zoomStep)
        pdf_layout_view.invalidate()
        return true
    }

    override fun OnPDFPageChanged(pageno: Int) {
    }

    // A moved annotation is applied by closing and reopening pdfFilePath with the stored password,
    // then letting the helper place it again on the new Document at the page that was current.
    // Negative page numbers are ignored. This callback requires userDataToPDFUtils to exist.
    override fun OnPDFPageModified(pageno: Int) {
        log("onPdfPageModified: $pageno")
        if (pageno < 0) {
            return
        }
        userDataToPDFUtils.updateAnnotationCenterLocation()

        // The page is read before the close, which detaches the document from the view.
        val currentPage = pdf_layout_view.PDFGetCurrPage()
        // reopen the document and place the modified annotation again
        closeCurrentPdfDocument()
        loadPdfFile(pdfFilePath, pdfDocPassword ?: "")
        userDataToPDFUtils.onAnnotationPlaceModified(pdfDocument!!, currentPage)
    }

    // Tapping an annotation reopens confirmation only while the sign button is disabled.
    // Certificate selection disables it, and cancelled results, placement and signing success
    // enable it again.
    override fun OnPDFAnnotTapped(pno: Int, annot: Page.Annotation?) {
        log("onPdfAnnotTapped: $pno")
        if (!tv_pdf_viewer_sign_doc.isEnabled) {
            showSignatureConfirmationDialog()
        }
    }

    override fun OnPDFBlankTapped() {
        log("onPdfBlankTapped")
    }

    override fun OnPDFSearchFinished(found: Boolean) {
        log("onPdfSearchFinished: $found")
    }

    override fun OnPDFSelectEnd(str: String?) {
        log("onPdfSelectEnd: $str")
    }

    override fun OnPDFPageDisplayed(canvas: Canvas?, vp: ILayoutView.IVPage?) {
    }

    override fun OnPDFPageRendered(vp: ILayoutView.IVPage?) {
    }

    override fun OnPDFOpenURI(uri: String?) {
        log("onPdfOpenURI: $uri")
    }

    override fun OnPDFOpenJS(js: String?) {
        log("onPdfOpenJS: $js")
    }

    override fun OnPDFOpenMovie(path: String?) {
        log("onPdfOpenMovie: $path")
    }

    override fun OnPDFOpenSound(paras: IntArray?, path: String?) {
        log("onPdfOpenSound: $path")
    }

    override fun OnPDFOpenAttachment(path: String?) {
        log("onPdfOpenAttachment: $path")
    }

    override fun OnPDFOpen3D(path: String?) {
        log("onPdfOpen3D: $path")
    }

    override fun OnPDFZoomStart() {
        log("onPdfZoomStart")
    }

    override fun OnPDFZoomEnd() {
        log("onPdfZoomEnd")
    }

    // Only the layout view's position is saved here; the null-safe call covers a missing view.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pdf_layout_view?.BundleSavePos(outState)
    }

    // A document is restored from the bundle only when none is open; the saved position is applied
    // in every case.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (pdfDocument == null) {
            pdfDocument = Document.BundleRestore(savedInstanceState)
            pdf_layout_view.PDFOpen(pdfDocument, this)
        }
        pdf_layout_view.BundleRestorePos(savedInstanceState)
    }

    // Closes the document and deletes every file directly inside cacheDir, including any edited
    // copies. It also stops location updates, removes the purchase listener and clears the signed
    // data.
    override fun onDestroy() {
        super.onDestroy()

        closeCurrentPdfDocument()
        clearTempFiles()
        GeoLocationUtils.finishLocationUpdates()

        BillingManager.removeOnNewPurchaseHandledListener(onNewPurchaseHandledListener)

        pdfSignedData = null
        Global.RemoveTmp()
    }

    // The view is closed before the document, and the field is cleared so a second call does
    // nothing.
    private fun closeCurrentPdfDocument() {
        if (pdfDocument != null) {
            pdf_layout_view.PDFClose()
            pdfDocument?.Close()
            pdfDocument = null
        }
    }

    // listFiles is not recursive and File.delete fails on non-empty folders, so nested content
    // stays; a null from listFiles is skipped.
    private fun clearTempFiles() {
        cacheDir.listFiles()?.forEach {
            it.delete()
        }
    }

    private fun log(message: String) {
        if (LOG_ENABLED) {
            Log.d(TAG, message)
        }
    }

    // Used by every loadPdfFile failure dialog: it dismisses the dialog and leaves the screen.
    private val closeScreenDialogListener = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        finish()
    }
}
