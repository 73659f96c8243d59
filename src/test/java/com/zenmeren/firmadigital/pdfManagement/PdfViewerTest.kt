/*
 * Exercises PdfViewerActivity under Robolectric with native graphics. PDFs are written with PdfBox
 * into app storage and opened through the path extra or a content URI. Each test checks the title,
 * the rendered page, the password dialog, the damaged-file alert or the sign button. Rendering
 * happens off the main thread, so pageShown polls the drawn view for the black test page. The
 * stamp tests set the visible-signature options in FDApplicationCache, make the options screen
 * answer OK and place the stamp by long press. They then call the private save method through
 * reflection and read the saved PDF back with PdfBox.
 */
package com.zenmeren.firmadigital.pdfManagement

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogPdfPasswordInput
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SignatureOptionsActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.viewer.PdfViewerActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.text.PDFTextStripperByArea
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    // An A4 page painted black all over, so a shown page is told from the view's background.
    private fun makePdf(name: String, password: String? = null) = File(app.filesDir, name).also { file ->
        PDDocument().use { doc ->
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            // The rectangle spans the whole A4 page in points, 595 by 842, so the centre of the
            // view turns black once the page is drawn.
            PDPageContentStream(doc, page).use { it.addRect(0f, 0f, 595f, 842f); it.fill() }
            // The given password is the user password, so opening the file needs it; the owner
            // password is fixed and is never entered by these tests.
            password?.let { doc.protect(StandardProtectionPolicy("owner", it, AccessPermission())) }
            doc.save(file)
        }
    }

    /**
     * Idling the main looper after setup lets posted work run, such as the password dialog or the
     * damaged-file alert appearing.
     */
    private fun open(intent: Intent): PdfViewerActivity =
        Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun open(file: File) = open(Intent(app, PdfViewerActivity::class.java)
        .putExtra(PdfViewerActivity.EXTRA_PDF_FILE_ABS_PATH, file.absolutePath))

    // The page is rendered on a background thread: waits up to 10 s for it.
    private fun pageShown(activity: Activity): Boolean {
        val view = activity.findViewById<View>(R.id.pdf_layout_view)
        // Two hundred tries with a 50 ms sleep between them give the 10 s bound. Each try first
        // idles the looper so a finished render can reach the view, then draws the view into a
        // fresh bitmap and reads its middle pixel.
        repeat(200) {
            ShadowLooper.idleMainLooper()
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            if (bitmap.getPixel(view.width / 2, view.height / 2) == Color.BLACK) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun title(activity: Activity) = activity.findViewById<TextView>(R.id.tv_pdf_viewer_title).text.toString()

    private fun tr(id: Int) = I18nUtils.getTranslatedResource(id)

    private fun enterPassword(password: String) {
        val dialog = ShadowDialog.getLatestDialog()
        // Fails unless the latest dialog is the viewer's password input and is still showing. A
        // second call therefore also proves the dialog came back after a wrong password.
        assertTrue(dialog is DialogPdfPasswordInput && dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_pdf_password_input).setText(password)
        dialog.findViewById<View>(R.id.tv_pdf_password_input_accept).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun plainPdfOpensWithItsNameAndFirstPage() {
        val activity = open(makePdf("contrato.pdf"))
        assertEquals("contrato.pdf", title(activity))
        assertTrue(pageShown(activity))
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun protectedPdfAsksAgainOnWrongPasswordAndOpensWithTheRightOne() {
        val activity = open(makePdf("secreto.pdf", "clave"))
        enterPassword("otra")
        assertEquals(tr(R.string.TR_CONTRASENYA_INCORRECTA), ShadowToast.getTextOfLatestToast())
        enterPassword("clave")
        assertTrue(pageShown(activity))
        assertEquals("secreto.pdf", title(activity))
    }

    @Test
    fun fileThatIsNotPdfShowsDamagedMessageAndCloses() {
        // Plain text under a .pdf name, so only its content can mark it as damaged.
        val file = File(app.filesDir, "roto.pdf").apply { writeText("not a pdf") }
        val activity = open(file)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(tr(R.string.TR_EL_DOCUMENTO_SELECCIONADO_ESTA_DANYADO), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun contentUriFromAnotherAppIsCopiedToCacheAndShown() {
        val uri = Uri.parse("content://com.example.files/shared/recibo.pdf")
        // The content resolver serves the bytes of a real PDF. The title and the cache copy must
        // both take the URI's last path segment as the file name.
        shadowOf(app.contentResolver).registerInputStream(uri, makePdf("source.pdf").inputStream())
        val activity = open(Intent(Intent.ACTION_VIEW, uri))
        assertEquals("recibo.pdf", title(activity))
        assertTrue(File(app.cacheDir, "recibo.pdf").exists())
        assertTrue(pageShown(activity))
    }

    /**
     * Holds the touch down for one second of looper time so the view's long-press timeout fires
     * before the up event. Both events share the down time, so they form one gesture.
     */
    private fun longPress(view: View, vx: Float, vy: Float) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, vx, vy, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, vx, vy, 0))
        ShadowLooper.idleMainLooper()
    }

    private fun pathIntent(file: File) = Intent(app, PdfViewerActivity::class.java).putExtra(PdfViewerActivity.EXTRA_PDF_FILE_ABS_PATH, file.absolutePath)

    @Test
    fun documentReceivedWhilePlacingTheStampDropsThePlacement() {
        FDApplicationCache.getInstance().setVisibleSignature(true)
        val controller = Robolectric.buildActivity(PdfViewerActivity::class.java, pathIntent(makePdf("uno.pdf"))).setup()
        val activity = controller.get()
        SignatureOptionsActivity.startForResult(activity, null, null, null)
        // Makes the options screen answer OK to the request the viewer just started, which the
        // later long press relies on to place a stamp.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        ShadowDialog.getLatestDialog()?.dismiss()

        // A new document arrives while a stamp is being placed, and confirming the alert that
        // follows loads it. A long press afterwards must leave the sign button at its plain label,
        // showing the earlier placement was dropped.
        controller.newIntent(pathIntent(makePdf("dos.pdf")))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(pageShown(activity))
        val view = activity.findViewById<View>(R.id.pdf_layout_view)
        longPress(view, view.width * 0.5f, view.height * 0.4f)
        assertEquals(tr(R.string.TR_FIRMAR), activity.findViewById<TextView>(R.id.tv_pdf_viewer_sign_doc).text.toString())
    }

    @Test
    fun documentReceivedLaterIsSavedUnderItsOwnName() {
        val controller = Robolectric.buildActivity(PdfViewerActivity::class.java, pathIntent(makePdf("uno.pdf"))).setup()
        controller.newIntent(pathIntent(makePdf("dos.pdf")))
        val activity = controller.get()
        assertEquals("dos.pdf", title(activity))
        // Reports a successful signing with one byte of output, after which tapping the sign
        // button opens the save dialog. Its suggested name must come from the second document, not
        // the first.
        activity.onSignSuccess(byteArrayOf(1))
        activity.findViewById<View>(R.id.tv_pdf_viewer_sign_doc).performClick()
        val saveDialog = ShadowDialog.getLatestDialog()
        assertEquals("dos" + tr(R.string.TR_FIRMADO_PDF), saveDialog.findViewById<EditText>(R.id.et_dialog_select_signed_pdf_location_name).text.toString())
    }

    @Test
    fun stampPlacedByLongPressIsSavedWithItsTexts() {
        val cache = FDApplicationCache.getInstance()
        cache.setVisibleSignature(true)
        cache.signatureSetShowLocation(true)
        cache.updateSignatureTitle("Ana Garcia")
        cache.updateSignatureSubTitle("Sevilla")
        cache.updateSignatureDescription("Conforme con el contrato")
        val file = makePdf("firmar.pdf")
        val activity = open(file)
        assertTrue(pageShown(activity))

        // The options screen answers OK, then the user long-presses a point of the page.
        SignatureOptionsActivity.startForResult(activity, file.absolutePath, null, null)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        ShadowDialog.getLatestDialog()?.dismiss()
        val view = activity.findViewById<View>(R.id.pdf_layout_view)
        val vx = view.width * 0.5f
        val vy = view.height * 0.4f
        longPress(view, vx, vy)
        assertEquals(tr(R.string.TR_FINALIZAR_FIRMADO), activity.findViewById<TextView>(R.id.tv_pdf_viewer_sign_doc).text.toString())

        // The page is fitted to the view's width, top first: the pressed point in page units.
        val scale = view.width / 595f
        // Page units grow upwards from the bottom while view pixels grow downwards, so y is
        // flipped against the 842-point height. For example, a 1080-pixel-wide view gives a scale
        // of about 1.815, and a press at y 400 maps to 842 − 220 ≈ 622.
        val px = vx / scale
        val py = 842f - vy / scale
        // saveAnnotatedDocument is private. It returns the path of the written file, which is
        // loaded back here.
        val saved = PdfViewerActivity::class.java.getDeclaredMethod("saveAnnotatedDocument")
            .apply { isAccessible = true }.invoke(activity) as String
        PDDocument.load(File(saved)).use { doc ->
            val page = doc.getPage(0)
            // The page must hold exactly one annotation, the stamp, and its rectangle must cover
            // the pressed point.
            val rect = page.annotations.single().rectangle
            assertTrue(rect.contains(px, py))
            val stripper = PDFTextStripperByArea()
            // PDFTextStripperByArea takes regions measured from the top of the page, so the
            // annotation's bottom-up rectangle is flipped against the page height before the
            // stamp's text is extracted.
            stripper.addRegion("stamp", RectF(rect.lowerLeftX, 842f - rect.upperRightY, rect.upperRightX, 842f - rect.lowerLeftY))
            stripper.extractRegions(page)
            val text = stripper.getTextForRegion("stamp")
            assertTrue(text, text.contains("Ana Garcia"))
            assertTrue(text, text.contains("Sevilla"))
            assertTrue(text, text.contains("Conforme con el contrato"))
        }
    }
}
