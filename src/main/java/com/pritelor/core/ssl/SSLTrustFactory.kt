/*
 * Builds pinned socket factories for a hostname on top of the platform's default trust. On first
 * access it takes every X509 trust manager from a TrustManagerFactory initialized with a null
 * KeyStore, meaning the system CAs, and flattens their accepted issuers. Each factory gets a
 * PinningTrustManager built from these. The lazily created connection spec is shared with
 * SSLPinningRegistry.
 */
package com.pritelor.core.ssl

import com.selbero.azimov.util.Logger
import java.security.KeyStore
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLTrustFactory {
    private val TAG = "SSLTrustFactory"

    private val trustManagers: MutableList<X509TrustManager> = mutableListOf()
    private var acceptedIssuers: Array<X509Certificate> = arrayOf()

    /**
     * Connection spec shared by the socket factories, created on first use
     */
    val connectionSpec: ConnectionSpec by lazy { ConnectionSpec() }

    /**
     * If the algorithm or key store fails, the error is only logged and both collections stay
     * empty, so later trust managers get no system issuers.
     */
    init {
        try {
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance("X509")
            trustManagerFactory.init(null as KeyStore?)
            acceptedIssuers = trustManagerFactory.trustManagers.flatMap {
                if (it is X509TrustManager) {
                    val issuers = it.acceptedIssuers
                    trustManagers.add(it)
                    return@flatMap issuers.asList()
                }
                return@flatMap emptyList<X509Certificate>()
            }.toTypedArray()
        } catch (e: NoSuchAlgorithmException) {
            Logger.debug(TAG, e.message)
            acceptedIssuers = arrayOf()
        } catch (e: KeyStoreException) {
            Logger.debug(TAG, e.message)
            acceptedIssuers = arrayOf()
        }
    }

    /**
     * A null or blank hostname gives null, as does any exception from PinningTrustManager, which
     * is logged. createSocketFactory passes that null on to PinnedSocketFactory unchanged.
     */
    private fun createTrustManagers(hostname: String?): Array<TrustManager>? {
        if (hostname == null || hostname.isBlank()) {
            return null
        }
        try {
            val trustManager: TrustManager = PinningTrustManager(hostname, acceptedIssuers, trustManagers)
            return arrayOf(trustManager)
        } catch (e: Exception) {
            Logger.error(TAG, "getTrustManagers", e)
        }

        return null
    }

    /**
     * Creates a socket factory
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun createSocketFactory(hostname: String?): SSLSocketFactory {
        return PinnedSocketFactory(createTrustManagers(hostname), connectionSpec)
    }

}
