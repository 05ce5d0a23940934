package com.pritelor.core.ssl

import android.net.http.X509TrustManagerExtensions
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Self signed certificates are not trusted by the OS unless installed,
 * make sure to pass in your custom certificate.
 *
 * WARNING: Custom certificates are considered user added and thus
 * marked as untrusted by the OS. We create both a system trust manager and
 * a custom trust manager. All the certificates should validate for both manager.
 */
class CustomCATrustManager(certificates: List<Certificate>) : X509TrustManager {

    /**
     * Checks the chain against the system CAs.
     */
    private val systemTrustManager: X509TrustManager
    /**
     * Checks the chain against only the given certificates; a chain must pass both.
     */
    private val customTrustManager: X509TrustManager
    private val extensions : X509TrustManagerExtensions

    /**
     * Create a new Trust manager that trusts the systems CAs and all of our CAs
     * @param certificates custom X509 certificates
     */
    init {
        // setup our trust managers
        systemTrustManager = loadSystemTrustManager()
        customTrustManager = loadCustomTrustManager(certificates)
        // The extensions are built on the custom manager and are used only to detect user-added
        // certificates.
        extensions = X509TrustManagerExtensions(customTrustManager)
    }

    /**
     * Creates the OS X509TrustManager objects using a null KeyStore.
     * From the TrustManagerFactory docs, using null uses the system CAs
     */
    private fun loadSystemTrustManager(): X509TrustManager {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default CA store.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers

            // Exactly one X509TrustManager is expected; any other result is treated as unusable.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("CustomCATrustManager: Unexpected default trust managers:" + trustManagers.contentToString())
            }

            return trustManagers[0] as X509TrustManager
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("No System TLS", e)
        }

    }

    /**
     * Create a custom TrustManager using the KeyStore from the
     * custom certificates. This does not account for the system
     * trusted CAs, use @loadSystemTrustManager
     * @param trustedCertificates custom certs to trust
     */
    private fun loadCustomTrustManager(trustedCertificates: List<Certificate>): X509TrustManager {
        // An empty list would give a manager that trusts nothing, so it is rejected here.
        if (trustedCertificates.isEmpty()) {
            throw IllegalArgumentException("CustomCATrustManager: Expected non-empty set of trusted certificates")
        }

        // Put the trusted certificates in a KeyStore
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())

        // Loading with null creates an empty store that entries can be added to.
        keyStore.load(null, null)
        var index = 0

        for (certificate in trustedCertificates) {
            // Each certificate must have a unique alias
            keyStore.setCertificateEntry(index.toString(), certificate)
            index++
        }

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        val trustManagers = trustManagerFactory.trustManagers

        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("CustomCATrustManager: Unexpected default trust managers: " + trustManagers.contentToString())
        }
        return trustManagers[0] as X509TrustManager
    }

    /**
     * Ensures the provided X509Certificate is
     * not user added. Throws a CertificateException
     * if it is
     * @param chain certificates
     */
    private fun rejectUserAdded(chain: Array<X509Certificate>?) {
        if (chain == null) {
            throw IllegalArgumentException("CustomCATrustManager: X509Certificate array is null")
        }

        when {
            // A null or empty chain throws IllegalArgumentException, which the check methods wrap
            // as CertificateException.
            chain.isEmpty() -> throw IllegalArgumentException("CustomCATrustManager: X509Certificate is empty")
            else -> chain
                    .filter { extensions.isUserAddedCertificate(it) }
                    .forEach { throw CertificateException("CustomCATrustManager: X509Certificate is user added! ${it.subjectDN}") }
        }
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        // The order is user-added check, then system, then custom; the first failure stops the
        // rest.
        try {
            rejectUserAdded(chain)
            systemTrustManager.checkClientTrusted(chain, authType)
            customTrustManager.checkClientTrusted(chain, authType)
        } catch (e: Exception) {
            // Every failure, including IllegalArgumentException, is raised as
            // CertificateException, as X509TrustManager requires.
            throw CertificateException(e)
        }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        try {
            rejectUserAdded(chain)
            systemTrustManager.checkServerTrusted(chain, authType)
            customTrustManager.checkServerTrusted(chain, authType)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        // Only the custom certificates are reported, not the system CAs.
        return customTrustManager.acceptedIssuers
    }
}
