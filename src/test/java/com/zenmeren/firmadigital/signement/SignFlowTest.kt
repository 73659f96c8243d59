/*
 * Drives a whole signature through the screens under Robolectric and checks what comes out. The
 * top-level helpers makeDeviceStore and waitFor are shared with the other test files in this
 * package: one writes a PKCS#12 store and publishes it through system properties, the other polls
 * while pumping the main looper. The main test goes from the viewer through certificate choice,
 * options, stamp placement, confirmation, saving and sharing, then verifies the CMS signature in
 * the saved file and that the free signature is used up. Two smaller tests check that a repeated
 * certificate load lists no duplicates and that a location permission granted at the prompt is
 * kept.
 */
package com.zenmeren.firmadigital.signement

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogShareSignedDocument
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SelectCertificateActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SignatureOptionsActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.adapter.CertificatesAdapter
import com.zenmeren.firmadigital.appSections.pdfManagement.viewer.PdfViewerActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.utils.SignaturesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.spongycastle.asn1.x500.X500Name
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.CMSSignedData
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Date
import java.util.concurrent.TimeUnit

/** A PKCS#12 file holding one RSA key under [alias] with its self-issued certificate, valid now; it becomes the device's store. */
internal fun makeDeviceStore(file: File, alias: String, commonName: String): X509Certificate {
    // A fresh 2048-bit RSA key pair on each call; nothing is reused between tests.
    val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    // Subject and issuer use the same name, so the certificate is self-issued.
    val name = X500Name("CN=$commonName,O=Pruebas,C=ES")
    val now = System.currentTimeMillis()
    // Serial 1, valid from one day (86 400 000 ms) before now to 365 days after, signed with
    // SHA256withRSA by its own private key.
    val cert = JcaX509CertificateConverter().getCertificate(JcaX509v3CertificateBuilder(name, BigInteger.ONE,
        Date(now - 86_400_000L), Date(now + 365 * 86_400_000L), name, keys.public).build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private)))
    // load(null) starts an empty store; the key and its one-certificate chain go under alias with
    // the same password later used to save the file.
    KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry(alias, keys.private, "pw".toCharArray(), arrayOf(cert)) }
        .also { store -> file.outputStream().use { store.store(it, "pw".toCharArray()) } }
    // These two properties point whatever reads them at the file just written; a later call in the
    // same JVM overwrites them.
    System.setProperty("firmadigital.p12", file.path)
    System.setProperty("firmadigital.p12.password", "pw")
    return cert
}

/** Lets the main looper and the background work run until [get] gives something. */
internal fun <T> waitFor(get: () -> T?): T {
    // Up to 1500 rounds of 10 ms of main-looper time plus 10 ms of real sleep, so about 15 s of
    // each before giving up; the sleep gives background threads time to post their results.
    repeat(1500) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The app's translated text for a string id, matching what the screens display.
     */
    private fun tr(id: Int) = I18nUtils.getTranslatedResource(id)

    /** Runs the activity [parent] started for a result, then hands its result back to [parent]. */
    private fun <T : Activity> inChild(parent: Activity, cls: Class<T>, actions: (T) -> Unit) {
        // The most recent activity the parent started for a result; this throws if none was
        // started.
        val started = shadowOf(parent).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        // The child is built from the same intent so it sees the extras the parent put in.
        val child = Robolectric.buildActivity(cls, started.intent).setup().get()
        actions(child)
        // A child that does not finish inside actions fails here, before any result is sent back.
        assertTrue(child.isFinishing)
        // Feeds the child's result code and data to the parent, as the system would on return.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    @Test
    fun signsWithAVisibleStampOnTheFreeSignatureAndSpendsIt() {
        // The certificate is kept to verify the signature at the end.
        val cert = makeDeviceStore(File(app.filesDir, "device.p12"), "ana", "Ana Prueba Firma")
        val root = Environment.getExternalStorageDirectory()
        // A one-page A4 PDF showing the text "Acta", saved on the emulated external storage.
        val pdf = File(root, "acta.pdf").also { file ->
            PDDocument().use { doc ->
                val page = PDPage(PDRectangle.A4).also { doc.addPage(it) }
                PDPageContentStream(doc, page).use { it.beginText(); it.setFont(PDType1Font.HELVETICA, 20f); it.newLineAtOffset(50f, 780f); it.showText("Acta"); it.endText() }
                doc.save(file)
            }
        }
        // A file already sits at the expected output path, which makes the save step show its
        // overwrite notice.
        val output = File(root, "${Environment.DIRECTORY_DOWNLOADS}/acta_firmado.pdf").apply { parentFile!!.mkdirs(); writeText("old") }

        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, Intent(app, PdfViewerActivity::class.java)
            .putExtra(PdfViewerActivity.EXTRA_PDF_FILE_ABS_PATH, pdf.path)).setup().get()
        val signButton = viewer.findViewById<TextView>(R.id.tv_pdf_viewer_sign_doc)
        signButton.performClick()

        // The certificate is added through the picker, listed with its title, chosen; the activation tip is cancelled.
        inChild(viewer, SelectCertificateActivity::class.java) { select ->
            select.findViewById<View>(R.id.tv_select_certificate_continue_or_add).performClick()
            val list = select.findViewById<RecyclerView>(R.id.rv_select_certificate)
            // The list fills after background loading, so the title is polled for.
            val title = waitFor { list.findViewById<TextView>(R.id.tv_select_certificate_item_title) }
            assertEquals("Ana Prueba Firma", title.text.toString())
            list.findContainingItemView(title)!!.performClick()
            select.findViewById<View>(R.id.tv_select_certificate_continue_or_add).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_auth_activate_tip_cancel).performClick()
        }
        inChild(viewer, SignatureOptionsActivity::class.java) { it.findViewById<View>(R.id.tv_signature_options_continue).performClick() }

        // A long press on the page places the stamp.
        val page = viewer.findViewById<View>(R.id.pdf_layout_view)
        // Down and up share this down time, so the pair forms one gesture.
        val down = SystemClock.uptimeMillis()
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, page.width / 2f, page.height / 3f, 0))
        // Holds the touch for about 1.5 s of looper time, past the long-press timeout, before
        // lifting.
        repeat(150) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10) }
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, page.width / 2f, page.height / 3f, 0))
        // Once the stamp is placed, the sign button turns into the finish action.
        assertEquals(tr(R.string.TR_FINALIZAR_FIRMADO), signButton.text.toString())

        signButton.performClick()
        val confirmation = ShadowDialog.getLatestDialog()
        assertEquals("Ana Prueba Firma", confirmation.findViewById<TextView>(R.id.tv_dialog_user_signature_confirmation_title).text.toString())
        confirmation.findViewById<View>(R.id.tv_dialog_user_signature_confirmation_accept).performClick()
        // Signing runs in the background; the button text changing to the save label marks its
        // end.
        waitFor { signButton.text.toString().takeIf { it == tr(R.string.TR_GUARDAR_ARCHIVO) } }

        // Save: default folder and the signed suffix; the existing file is announced, then replaced.
        signButton.performClick()
        val saveDialog = ShadowDialog.getLatestDialog()
        assertEquals(Environment.DIRECTORY_DOWNLOADS, saveDialog.findViewById<TextView>(R.id.tv_dialog_select_signed_pdf_location_dir_name).text.toString())
        assertEquals("acta_firmado.pdf", saveDialog.findViewById<EditText>(R.id.et_dialog_select_signed_pdf_location_name).text.toString())
        saveDialog.findViewById<View>(R.id.tv_dialog_select_signed_pdf_location_save).performClick()
        // The overwrite notice is an AlertDialog; its positive button confirms replacing the "old"
        // file.
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(tr(R.string.TR_YA_EXISTE_UN_FICHERO_CON_ESTE_NOMBRE), notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The share dialog appears only after saving has finished, so it is polled for by type.
        waitFor { ShadowDialog.getLatestDialog() as? DialogShareSignedDocument }
            .findViewById<View>(R.id.tv_dialog_share_signed_document_share).performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(viewer).nextStartedActivity.action)

        // A PAdES signature that the certificate's public key verifies, over a page that shows the stamp's title.
        PDDocument.load(output).use { doc ->
            val bytes = output.readBytes()
            // single() also asserts that the file carries exactly one signature.
            val signature = doc.signatureDictionaries.single()
            // getSignedContent returns the bytes covered by the signature's byte range and
            // getContents the embedded CMS blob; together they rebuild a detached signature.
            val cms = CMSSignedData(CMSProcessableByteArray(signature.getSignedContent(bytes)), signature.getContents(bytes))
            // Verifies the one signer against the test certificate's public key; a different key
            // or altered bytes would fail.
            assertTrue(cms.signerInfos.signers.single().verify(JcaSimpleSignerInfoVerifierBuilder().build(cert.publicKey)))
            // The stamp's text includes the certificate's common name, drawn into the page
            // content.
            assertTrue(PDFTextStripper().getText(doc).contains("Ana Prueba Firma"))
        }

        // The free signature is spent: a second attempt asks to acquire signatures.
        assertFalse(SignaturesManager.getInstance().canSignDocuments())
        // A new viewer on the same source PDF; with no signature left, the sign button opens a
        // dialog instead of the picker.
        val again = Robolectric.buildActivity(PdfViewerActivity::class.java, Intent(app, PdfViewerActivity::class.java)
            .putExtra(PdfViewerActivity.EXTRA_PDF_FILE_ABS_PATH, pdf.path)).setup().get()
        again.findViewById<View>(R.id.tv_pdf_viewer_sign_doc).performClick()
        val acquire = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(tr(R.string.TR_ADQUIRIR_FIRMAS), acquire.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun certificatesLoadedTwiceInARowAreListedOnce() {
        makeDeviceStore(File(app.filesDir, "device.p12"), "ana", "Ana Prueba Firma")
        // The alias is registered as allowed in the cache first, so the list shows it without
        // going through the picker.
        FDApplicationCache.getInstance().addNewAllowedCertAlias("ana")
        val select = Robolectric.buildActivity(SelectCertificateActivity::class.java).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rv_select_certificate)
        // Two loads back to back, before either has finished.
        repeat(2) { (list.adapter as CertificatesAdapter).populateAdapter(select) }
        waitFor { list.findViewById<TextView>(R.id.tv_select_certificate_item_title) }
        // About 1 s more, so a second load has time to add its entries before counting.
        repeat(100) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10) }
        // A duplicate entry from the second load would raise this count.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun locationAllowedAtThePromptIsKeptForTheStamp() {
        FDApplicationCache.getInstance().setVisibleSignature(true)
        val options = Robolectric.buildActivity(SignatureOptionsActivity::class.java).setup().get()
        options.findViewById<View>(R.id.swc_signature_options_location).performClick()
        // Switching location on asks for permission; the shadow records the request.
        val request = shadowOf(options).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Two zero results, zero being PackageManager.PERMISSION_GRANTED, delivered as the system
        // would after the user allows.
        options.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        assertTrue(FDApplicationCache.getInstance().signatureShowLocationEnabled())
    }
}
