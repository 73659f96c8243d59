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
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class PdfSignerTaskTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the task and returns what it reported as an error. */
    private fun signError(path: String, alias: String): Pair<Throwable, String> {
        var result: Pair<Throwable, String>? = null
        PdfSignerTask(app, path, alias, object : SignListener {
            override fun onSignSuccess(signedData: ByteArray) = throw AssertionError("signed")
            override fun onSignError(throwable: Throwable, message: String) { result = throwable to message }
        }).execute()
        return waitFor { result }
    }

    @Test
    fun reportsAMissingKeyAndAnUnreadableFile() {
        val pdf = File(app.filesDir, "plano.pdf").also { file -> PDDocument().use { it.addPage(PDPage()); it.save(file) } }
        makeDeviceStore(File(app.filesDir, "device.p12"), "ana", "Ana Prueba Firma")

        val (noKey, noKeyMessage) = signError(pdf.path, "otro")
        assertTrue(noKey is KeyChainException)
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_ERROR_FIRMANDO_EL_FICHERO_PDF), noKeyMessage)

        val (unreadable, unreadableMessage) = signError(File(app.filesDir, "falta.pdf").path, "ana")
        assertTrue(unreadable is FileNotFoundException)
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_ERROR_FIRMANDO_EL_FICHERO_PDF), unreadableMessage)
    }
}
