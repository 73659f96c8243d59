/*
 * Checks which error and which translated message PdfSignerTask hands to its SignListener when
 * signing cannot happen: a key alias missing from the device store, a path with no file, and a PDF
 * whose cross-reference stream makes the reader fail with an index error. Each case goes through
 * signError, which starts the task and polls with waitFor until onSignError has stored a result; a
 * success callback fails the test at once. damagedPdf builds the broken document byte by byte.
 */
package com.zenmeren.firmadigital.signement

import android.security.KeyChainException
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.utils.pdfSignement.PdfSignerTask
import com.zenmeren.firmadigital.utils.pdfSignement.SignListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.util.zip.DeflaterOutputStream

@RunWith(RobolectricTestRunner::class)
class PdfSignerTaskTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the task and returns what it reported as an error. */
    private fun signError(path: String, alias: String): Pair<Throwable, String> {
        // Written by the listener callback and read by waitFor's polling, which also idles the
        // main looper; it stays null until onSignError runs, so waitFor keeps waiting.
        var result: Pair<Throwable, String>? = null
        PdfSignerTask(app, path, alias, object : SignListener {
            override fun onSignSuccess(signedData: ByteArray) = throw AssertionError("signed")
            override fun onSignError(throwable: Throwable, message: String) { result = throwable to message }
        }).execute()
        return waitFor { result }
    }

    @Test
    fun reportsAMissingKeyAndAnUnreadableFile() {
        // A valid one-page blank PDF, so the first case can only fail on the key.
        val pdf = File(app.filesDir, "plano.pdf").also { file -> PDDocument().use { it.addPage(PDPage()); it.save(file) } }
        // The store holds a key only under "ana", so asking for "otro" below has to fail on the
        // key lookup.
        makeDeviceStore(File(app.filesDir, "device.p12"), "ana", "Ana Prueba Firma")

        val (noKey, noKeyMessage) = signError(pdf.path, "otro")
        assertTrue(noKey is KeyChainException)
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_ERROR_FIRMANDO_EL_FICHERO_PDF), noKeyMessage)

        // The alias exists but this file was never created.
        val (unreadable, unreadableMessage) = signError(File(app.filesDir, "falta.pdf").path, "ana")
        assertTrue(unreadable is FileNotFoundException)
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_ERROR_FIRMANDO_EL_FICHERO_PDF), unreadableMessage)
    }

    /** A damaged PDF: its object stream is decoded with a predictor over rows of zero columns. */
    private fun damagedPdf(file: File): File {
        val out = ByteArrayOutputStream().apply { write("%PDF-1.5\n".toByteArray()) }
        val offsets = ArrayList<Int>()
        // Records each object's byte offset before writing it and numbers objects in order, so
        // objects 1 to 4 get offsets[0] to offsets[3] for the cross-reference rows.
        fun obj(body: ByteArray) = out.run { offsets.add(size()); write("${offsets.size} 0 obj\n".toByteArray() + body + "\nendobj\n".toByteArray()) }
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        obj("<< /Type /Pages /Kids [3 0 R] /Count 1 >>".toByteArray())
        obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>".toByteArray())
        // The object stream's body is a single byte compressed with Deflate.
        val data = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(4) } }.toByteArray()
        // Object 4 is the object stream whose predictor parameters the KDoc describes; its /Length
        // is the compressed size.
        obj("<< /Type /ObjStm /N 1 /First 4 /Filter /FlateDecode /DecodeParms << /Predictor 12 /Columns 0 >> /Length ${data.size} >>\nstream\n".toByteArray() + data + "\nendstream".toByteArray())
        // Offset of the cross-reference stream, used both for its own row and after startxref.
        val xref = out.size()
        // /W [1 4 2] makes each row 7 bytes (type, a 4-byte offset or stream number, a 2-byte
        // generation or index), and /Size 7 asks for 7 rows, so the buffer is 49 bytes; ByteBuffer
        // writes big-endian, as the format expects.
        val rows = ByteBuffer.allocate(7 * 7).apply {
            fun row(type: Int, field: Int, index: Int) { put(type.toByte()); putInt(field); putShort(index.toShort()) }
            // Rows in object order: 0 is free with generation 65535, 1 to 4 are plain objects at
            // their offsets, 5 is compressed as entry 0 of object stream 4, and 6 is the
            // cross-reference stream itself at xref.
            row(0, 0, 65535); offsets.forEach { row(1, it, 0) }; row(2, 4, 0); row(1, xref, 0)
        }.array()
        out.write("6 0 obj\n<< /Type /XRef /Size 7 /W [1 4 2] /Root 1 0 R /Length ${rows.size} >>\nstream\n".toByteArray() + rows +
            "\nendstream\nendobj\ntrailer\n<< /Size 7 /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        return file.apply { writeBytes(out.toByteArray()) }
    }

    @Test
    fun anIndexErrorOfThePdfReaderSaysTheDocumentCouldNotBePrepared() {
        makeDeviceStore(File(app.filesDir, "device.p12"), "ana", "Ana Prueba Firma")
        // Same store and alias as a working signature, so only the damaged file can cause the
        // error.
        val (error, message) = signError(damagedPdf(File(app.filesDir, "danado.pdf")).path, "ana")
        assertTrue(error.toString(), error is ArrayIndexOutOfBoundsException)
        // This message differs from the generic signing error checked in the other test.
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_PREPARAR_EL_DOCUMENTO), message)
    }
}
