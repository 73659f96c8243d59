package com.zenmeren.firmadigital.utils.pdfSignement

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.security.KeyChain
import android.security.KeyChainAliasCallback
import android.util.Log
import com.aowagie.text.pdf.PdfReader
import es.gob.afirma.core.misc.AOUtil
import java.io.File
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Date

/**
 * Reads certificates and keys from the system certificate store (KeyChain). The KeyChain lookups
 * block, so getCertificateFromAlias and getPrivateKeyEntry must be called off the main thread.
 */
object CertificateUtils {

    /**
     * Returns the end-entity certificate of the alias, or null when the store holds none for it or
     * the app may not read it. The lookup runs on the calling thread; the caller's handler is not
     * needed for it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getCertificateFromAlias(context: Context, alias: String, handler: Handler? = null): X509Certificate? {
        return try {
            KeyChain.getCertificateChain(context, alias)?.firstOrNull()
        } catch (e: Exception) {
            log("Error obtaining the certificate of $alias: $e")
            null
        }
    }

    /**
     * Null when the private key or its chain cannot be read.
     */
    fun getPrivateKeyEntry(context: Context, alias: String): KeyStore.PrivateKeyEntry? {
        return try {
            val privateKey = KeyChain.getPrivateKey(context, alias)
            val chain = KeyChain.getCertificateChain(context, alias)
            if (privateKey != null && chain != null) KeyStore.PrivateKeyEntry(privateKey, chain) else null
        } catch (e: Exception) {
            log("Error obtaining the private key of $alias: $e")
            null
        }
    }

    /**
     * The subject's common name.
     */
    fun getTitle(cert: X509Certificate): String = AOUtil.getCN(cert)

    /**
     * The issuer's common name, else its organization, else the whole issuer name.
     */
    fun getEmitter(cert: X509Certificate): String {
        val issuer = cert.issuerX500Principal.toString()
        return AOUtil.getRDNvalueFromLdapName("cn", issuer) ?: AOUtil.getRDNvalueFromLdapName("o", issuer) ?: issuer
    }

    fun hasExpired(cert: X509Certificate): Boolean = Date().after(cert.notAfter)

    /**
     * Opens the system certificate picker. onAliasChosen gets the chosen alias, or null when the
     * user cancels or there is nothing to choose, possibly on a thread other than the main one.
     */
    fun showCertificatePicker(activity: Activity, onAliasChosen: (String?) -> Unit) {
        KeyChain.choosePrivateKeyAlias(activity, KeyChainAliasCallback { alias -> onAliasChosen(alias) }, null, null, null, -1, null)
    }

    /**
     * True when the PDF already holds at least one signature. A file that cannot be read counts as
     * unsigned, so the signer reports the reading error.
     */
    fun documentHasSignatures(path: String, password: String?): Boolean {
        return try {
            val reader = PdfReader(File(path).readBytes(), password?.toByteArray())
            val hasSignatures = reader.acroFields.signatureNames.isNotEmpty()
            reader.close()
            hasSignatures
        } catch (e: Exception) {
            log("Error reading the signatures of the pdf file: $e")
            false
        }
    }

    private fun log(s: String) {
        Log.d("CertificateUtils", s)
    }
}
