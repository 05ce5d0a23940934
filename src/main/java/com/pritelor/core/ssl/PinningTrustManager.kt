/*
 * Accepts a server only if some platform trust manager validates its chain and the leaf lists the
 * pinned host among its DNS subject alternative names. Client checks use only the chain step.
 * matchesHost is shared with PinnedHostnameVerifier, so both apply the same wildcard rule.
 */
package com.pritelor.core.ssl

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server chain for one host only: the chain must pass one of the platform trust managers
 * and its leaf certificate must name the host (subject alternative names, wildcards one level
 * deep).
 */
class PinningTrustManager(
        private val hostname: String,
        private val issuers: Array<X509Certificate>,
        private val trustManagers: List<X509TrustManager>
) : X509TrustManager {

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        checkTrusted(chain) { it.checkClientTrusted(chain, authType) }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        checkTrusted(chain) { it.checkServerTrusted(chain, authType) }
        // checkTrusted has already thrown for a null or empty chain, so the leaf at index 0 exists
        // here.
        if (!namesHost(chain!![0])) {
            throw CertificateException("Certificate is not valid for $hostname")
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = issuers

    private fun checkTrusted(chain: Array<X509Certificate>?, check: (X509TrustManager) -> Unit) {
        if (chain == null || chain.isEmpty()) {
            throw CertificateException("Empty certificate chain")
        }
        var last: CertificateException? = null
        // The first manager that accepts ends the search. If all reject, the last rejection is
        // rethrown, and an empty list gives the generic exception.
        for (manager in trustManagers) {
            try {
                check(manager)
                return
            } catch (e: CertificateException) {
                last = e
            }
        }
        throw last ?: CertificateException("No trust manager available")
    }

    private fun namesHost(leaf: X509Certificate): Boolean {
        // A certificate without subject alternative names fails even when its subject names the
        // host.
        val names = leaf.subjectAlternativeNames ?: return false
        // type 2 is a DNS name
        return names.filter { it.size > 1 && it[0] == 2 }
                .map { it[1].toString() }
                .any { matchesHost(it, hostname) }
    }

    companion object {
        fun matchesHost(pattern: String, host: String): Boolean {
            val p = pattern.lowercase()
            val h = host.lowercase()
            if (p.startsWith("*.")) {
                val dot = h.indexOf('.')
                // With the pattern *.example.com, a.example.com matches, but a.b.example.com and
                // example.com do not; .example.com fails because the first dot must not be at
                // index 0.
                return dot > 0 && h.substring(dot) == p.substring(1)
            }
            return p == h
        }
    }
}
