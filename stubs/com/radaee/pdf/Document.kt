// Stand-in for the PDF viewer/editor SDK's document (com.radaee.pdf.Document), written from the app's calls, over
// pdfbox-android: opening (with the result codes the viewer branches on), metadata, pages, fonts and images for
// page content, and saving.
package com.radaee.pdf

import android.graphics.Bitmap
import android.os.Bundle
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import java.io.File

class Document {

    class DocFont internal constructor(internal val font: PDFont)

    class DocImage internal constructor(internal val image: PDImageXObject)

    companion object {
        internal const val BUNDLE_PATH = "com.radaee.pdf.Document.path"

        // Opens again the file whose path PDFLayoutView.BundleSavePos put in the bundle (a file that needs no
        // password); null when there is none or it does not open.
        fun BundleRestore(bundle: Bundle): Document? {
            val path = bundle.getString(BUNDLE_PATH) ?: return null
            val doc = Document()
            return if (doc.Open(path, "") == 0) doc else null
        }
    }

    internal var pdf: PDDocument? = null
    internal var path: String? = null

    // The page view renders while the stamp code may add to the document from another thread: both hold this lock.
    internal val lock = Any()

    /**
     * 0 opened, -1 a password is needed or the given one is wrong, -2 encrypted in a way that cannot be opened with
     * a password, -3 damaged or not a PDF, -10 the file cannot be read.
     */
    fun Open(path: String, password: String?): Int {
        val file = File(path)
        if (!file.canRead()) {
            return -10
        }
        return try {
            pdf = PDDocument.load(file, password ?: "")
            this.path = path
            0
        } catch (e: InvalidPasswordException) {
            -1
        } catch (e: Exception) {
            // Any other failure while pdfbox sets up the decryption means an encryption it cannot open.
            if (e.stackTrace.any { it.methodName == "prepareDecryption" }) -2 else -3
        }
    }

    fun GetMeta(tag: String): String? = pdf?.documentInformation?.getCustomMetadataValue(tag)

    fun IsEncrypted(): Boolean = pdf?.isEncrypted == true

    fun GetPage(pageno: Int): Page = Page(this, pdf!!.getPage(pageno))

    /**
     * Loads the TrueType face named [name] from the app's assets (fonts/<name>.ttf), embedded as a subset. The face
     * is chosen by name alone, so [style] is not used.
     */
    fun NewFontCID(name: String, style: Int): DocFont {
        synchronized(lock) {
            return Global.context.assets.open("fonts/$name.ttf").use { DocFont(PDType0Font.load(pdf, it)) }
        }
    }

    // The image keeps the bitmap's own alpha channel, if it has one, as a soft mask.
    fun NewImage(bitmap: Bitmap, hasAlpha: Boolean): DocImage {
        synchronized(lock) {
            return DocImage(LosslessFactory.createFromImage(pdf, bitmap))
        }
    }

    /**
     * Writes the document to [path]. pdfbox can write an opened encrypted document only without its encryption, so
     * [removeSecurity] must be true for one.
     */
    fun SaveAs(path: String, removeSecurity: Boolean): Boolean {
        val doc = pdf ?: return false
        return try {
            synchronized(lock) {
                doc.isAllSecurityToBeRemoved = removeSecurity
                doc.save(File(path))
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun Close() {
        synchronized(lock) {
            pdf?.close()
            pdf = null
        }
    }
}
