/*
 * Signs a PDF file in the background as PAdES with a certificate's private key and reports the
 * result to the listener. doInBackground fetches the key entry, reads the whole file into memory
 * and signs it, recording each failure in error and returning null. onPostExecute then sends
 * either the signed bytes, or that error with a translated message from getErrorMessage. The owner
 * password, if any, is the first argument to execute.
 */
package com.zenmeren.firmadigital.utils.pdfSignement

import android.content.Context
import android.os.AsyncTask
import android.security.KeyChainException
import android.util.Log
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import es.gob.afirma.core.AOException
import es.gob.afirma.core.AOUnsupportedSignFormatException
import es.gob.afirma.core.misc.AOUtil
import es.gob.afirma.core.signers.AOSignerFactory
import java.io.FileInputStream
import java.io.InputStream
import java.security.PrivateKey
import java.security.cert.Certificate
import java.util.Locale
import java.util.Properties

class PdfSignerTask(
        private val context: Context,
        private val documentPath: String,
        private val certificateAlias: String,
        private val signListener : SignListener
) : AsyncTask<String?, Void?, ByteArray?>() {

    /**
     * Each failing step overwrites it, so when several steps fail the last one recorded is
     * reported.
     */
    private lateinit var error: Throwable

    override fun doInBackground(vararg ownerPassword: String?): ByteArray? {

        val certificateInfo = CertificateUtils.getPrivateKeyEntry(context, certificateAlias)

        // A missing key entry does not stop the file read; signing is skipped later through
        // canPerformSigning.
        if (certificateInfo == null) {
            log("Error obtaining the privateKeyEntry...")
            error = KeyChainException("Failed to obtain X.509 privateKey")
        }

        // Lee el pdf
        var pdfDocument: ByteArray? = null
        try {
            FileInputStream(documentPath).use { plainIS: InputStream ->
                pdfDocument = AOUtil.getDataFromInputStream(plainIS)
            }
        } catch (outOfMemoryError: OutOfMemoryError) {
            log("The pdf file to sign is too big...")
            error = outOfMemoryError
        } catch (e: Exception) {
            log("Error reading pdf File")
            error = e
        }

        // Si ha leído el pdf
        var signedDocument: ByteArray? = null

        val canPerformSigning : Boolean = pdfDocument != null && certificateInfo != null

        if (canPerformSigning) {

            val signer = AOSignerFactory.getSigner(PDF_SIGN_FORMAT)

            if(signer == null){
                log("Error initializing the signer class")
                error = AOUnsupportedSignFormatException("Error initializing the signer class")
                return null
            }

            try {

                val xParams = Properties()

                xParams["headless"] = "true"

                // Only the first vararg is read, and a null password is left out of the
                // parameters.
                if (ownerPassword.isNotEmpty()) {
                    val ownerPasswordString = ownerPassword[0]
                    if (ownerPasswordString != null) xParams["ownerPassword"] = ownerPasswordString
                }

                val privateKey: PrivateKey? = certificateInfo?.privateKey
                val chain: Array<Certificate>? = certificateInfo?.certificateChain

                signedDocument = signer.sign(pdfDocument, PDF_SIGN_ALGORITHM, privateKey, chain, xParams)

            } catch (e: AOException) {
                log("Error trying to sign the document: $e")
                error = e
            } catch (e: Exception) {
                log("Error when signing the document: $e")
                error = e
            }

        }

        // Returns a copy of the signed bytes; null means failure and routes onPostExecute to
        // onSignError.
        return signedDocument?.copyOf()
    }

    override fun onPostExecute(result: ByteArray?) {

        super.onPostExecute(result)

        if(result == null){
            signListener.onSignError(error, getErrorMessage())
        }else{
            signListener.onSignSuccess(result)
        }

    }

    private fun getErrorMessage() : String{

        var msg = ""

        // Branches are tested in order, so the first type that matches picks the message. The
        // KeyChainException from a missing key entry reaches the else branch.
        msg = when(error){

            is OutOfMemoryError -> I18nUtils.getTranslatedResource(R.string.TR_EL_FICHERO_PDF_ES_DEMASIADO_GRANDE_PARA_FIRMAR)

            is AOUnsupportedSignFormatException -> I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_ENCONTRADO_LA_CLASE_ENCARGADA_DE_FIRMAR_EL_DOCUMENTO)

            is AOException -> I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_PODIDO_LEER_LA_CLAVE_PRIVADA)

            is ArrayIndexOutOfBoundsException -> {

                var isPdfReaderException = false

                for (elem in error.stackTrace) {

                    // Compares each frame's source file name without its extension: PdfReader.java
                    // becomes pdfreader and selects the preparation message.
                    if (elem.fileName?.substringBeforeLast('.')?.lowercase(Locale.getDefault()) == "pdfreader") {
                        msg = I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_PREPARAR_EL_DOCUMENTO)
                        isPdfReaderException = true
                        break
                    }

                }

                if (!isPdfReaderException) {
                    msg = I18nUtils.getTranslatedResource(R.string.TR_ERROR_FIRMANDO_EL_FICHERO_PDF)
                }

                msg

            }

            else -> I18nUtils.getTranslatedResource(R.string.TR_ERROR_FIRMANDO_EL_FICHERO_PDF)

        }

        return msg

    }

    private fun log(s : String){
        Log.d("PdfSignerTask", s)
    }

    companion object {
        // PDF
        const val PDF_SIGN_ALGORITHM = "SHA256withRSA"
        /**
         * Format name passed to AOSignerFactory; a null signer for it is reported as an
         * unsupported format.
         */
        const val PDF_SIGN_FORMAT = "PAdES"
    }

}
