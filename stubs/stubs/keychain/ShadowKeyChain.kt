// Stand-in for the device's certificate store and its picker (android.security.KeyChain), which
// Robolectric does not have: a Robolectric shadow that serves the certificates and private keys of
// the PKCS#12 file named by the system property "firmadigital.p12" (password from
// "firmadigital.p12.password", empty by default). The picker answers at once on the calling thread
// with the file's first key alias, or with null when there is no file or it holds no key.
// Registered in robolectric.properties (shadows=stubs.keychain.ShadowKeyChain).
package stubs.keychain

import android.app.Activity
import android.content.Context
import android.security.KeyChain
import android.security.KeyChainAliasCallback
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream
import java.security.KeyStore
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate

@Implements(KeyChain::class)
class ShadowKeyChain {

    companion object {

        /**
         * The file is read on every call, so a test can name another file between calls.
         */
        private fun loadStore(): Pair<KeyStore, CharArray>? {
            val path = System.getProperty("firmadigital.p12")?.takeIf { it.isNotEmpty() } ?: return null
            val password = System.getProperty("firmadigital.p12.password", "").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(path).use { keyStore.load(it, password) }
            return Pair(keyStore, password)
        }

        @JvmStatic
        @Implementation
        fun choosePrivateKeyAlias(activity: Activity, response: KeyChainAliasCallback, keyTypes: Array<String>?,
                                  issuers: Array<Principal>?, host: String?, port: Int, alias: String?) {
            val keyStore = loadStore()?.first
            response.alias(keyStore?.aliases()?.toList()?.firstOrNull { keyStore.isKeyEntry(it) })
        }

        @JvmStatic
        @Implementation
        fun getPrivateKey(context: Context, alias: String): PrivateKey? {
            val (keyStore, password) = loadStore() ?: return null
            return keyStore.getKey(alias, password) as PrivateKey?
        }

        @JvmStatic
        @Implementation
        fun getCertificateChain(context: Context, alias: String): Array<X509Certificate>? {
            val keyStore = loadStore()?.first ?: return null
            return keyStore.getCertificateChain(alias)?.map { it as X509Certificate }?.toTypedArray()
        }
    }
}
