/*
 * Verifies a hostname in two steps. The host must first match the single pinned pattern through
 * PinningTrustManager.matchesHost, and then the platform's default verifier must also accept the
 * session.
 */
package com.pritelor.core.ssl

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Accepts only hosts covered by the pinned hostname (which may be a "*." wildcard), and only when
 * the platform's verifier accepts the session too.
 */
class PinnedHostnameVerifier(private val hostname: String) : HostnameVerifier {

    override fun verify(host: String?, session: SSLSession?): Boolean {
        if (host == null || !PinningTrustManager.matchesHost(hostname, host)) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
    }
}
