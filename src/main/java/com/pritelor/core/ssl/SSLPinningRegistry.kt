/*
 * Stores certificate pins keyed by hostname, where a hostname starting with "*" covers one label
 * in front of its suffix. For each pin it lazily builds one socket factory and one hostname
 * verifier and caches them in maps. start registers the built-in pins, and callers find a host's
 * pin with findPin, then ask for its factory and verifier. A factory comes from a PEM asset whose
 * certificates' SHA-256 public-key hashes are checked in order against the pin's list, then
 * wrapped in a CustomCATrustManager.
 */
package com.pritelor.core.ssl

import android.content.res.AssetManager
import android.util.Base64
import com.pritelor.core.AppComponent
import com.selbero.azimov.util.HashUtils
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory

/**
 * Keeps track of SSL pinning information
 */
class SSLPinningRegistry(
        private val assetManager: AssetManager
) : AppComponent {

    /**
     * sha256 holds Base64 SHA-256 hashes of public keys, one per certificate in assetFile, in the
     * same order.
     */
    class Pin(val hostname: String, val assetFile: String, vararg val sha256: String) {

        fun matches(hostname: String): Boolean =
                if (isWildcard()) {
                    // For pin "*.a.b" (length 5) and host "x.a.b": wi = 1 and hostleft = 5 - 0 =
                    // 5, and ".a.b" from index 1 matches on both sides, so the result is true. For
                    // "y.x.a.b", hostleft = 7, so it is false; a wildcard covers exactly one
                    // leading label.
                    val wi = hostname.indexOf('.')
                    val hostleft = hostname.length - (wi - 1)
                    hostleft == this.hostname.length && hostname.regionMatches(wi, this.hostname, 1, this.hostname.length - 1)
                } else {
                    hostname == this.hostname
                }

        /**
         * Check if this is a wildcard pin
         */
        fun isWildcard() = hostname.startsWith("*")

        /**
         * Equality and hash use only the hostname, so the set and maps hold at most one entry per
         * hostname.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            val pin = other as Pin
            return hostname == pin.hostname
        }

        override fun hashCode() = hostname.hashCode()
    }

    private val pins: MutableSet<Pin> = mutableSetOf()
    private val socketFactories: MutableMap<Pin, SSLSocketFactory> = mutableMapOf()
    private val hostnameVerifiers: MutableMap<Pin, HostnameVerifier> = mutableMapOf()


    /**
     * Pins are scanned in insertion order. A matching wildcard is kept while the scan continues,
     * so a later matching wildcard replaces it and an exact match ends the scan. The result is
     * null when nothing matches.
     */
    fun findPin(hostname: String) : Pin? {
        var found: Pin? = null
        for (pin in pins) {
            if (!pin.matches(hostname)) {
                continue
            }
            found = pin
            if (!pin.isWildcard()) {
                // an exact match wins over wildcard matches
                break
            }
        }
        return found
    }

    /**
     * Add a new pin
     */
    fun addPin(pin: Pin) {
        // Since equality is by hostname, add fails for a known hostname; remove then add swaps in
        // the new pin's asset file and hashes.
        if (!pins.add(pin)) {
            // replace it
            pins.remove(pin)
            pins.add(pin)
        }
    }


    /**
     * Get an SSL socket factory for the provided pin
     */
    fun getSocketFactory(pin: Pin): SSLSocketFactory {
        // The first call reads and checks the asset, and later calls for an equal pin return the
        // cached factory.
        var factory: SSLSocketFactory? = socketFactories[pin]
        if (factory == null) {
            factory = createSocketFactory(assetManager, pin.assetFile, *pin.sha256)
            socketFactories[pin] = factory
        }
        return factory
    }


    fun getHostnameVerifier(pin: Pin): HostnameVerifier {
        var hostnameVerifier = hostnameVerifiers[pin]
        if (hostnameVerifier == null) {
            // Created once per pin hostname and cached like the socket factories.
            hostnameVerifier = PinnedHostnameVerifier(pin.hostname)
            hostnameVerifiers[pin] = hostnameVerifier
        }
        return hostnameVerifier
    }

    /**
     * Create socket factory from a pem encoded certificate file stored in the assets.
     *
     * @param [String] assetFile asset file where the certificate stored
     * @param [String] sha256Pins pin for sha256
     *
     * @return [SSLSocketFactory]
     *
     */
    private fun createSocketFactory(manager: AssetManager, assetFile: String,
                            vararg sha256Pins: String): PinnedSocketFactory {
        val inputStream = manager.open(assetFile)
        val certificateFactory = CertificateFactory.getInstance("X.509")
        // chain: PEM (multiple)
        val chain = certificateFactory.generateCertificates(inputStream)
        // Certificate i must hash to sha256Pins[i]; a mismatch throws IllegalStateException
        // showing the found hash, so nothing is cached.
        chain.forEachIndexed({ i, cert ->
            val pub = cert.publicKey
            val pin = Base64.encodeToString(HashUtils.sha256Bytes(pub.encoded), Base64.NO_WRAP)
            if (pin != sha256Pins[i]) {
                throw IllegalStateException("Invalid certificate! Found $pin")
            }
        })

        // The checked chain becomes the custom CA set; the connection spec is the one shared
        // through SSLTrustFactory.
        return PinnedSocketFactory(arrayOf(CustomCATrustManager(chain.toList())), SSLTrustFactory.connectionSpec)
    }


    override fun start() {
        // each certificate in the pem file has to match the pin at the same position

        addPin(Pin("cdn.assets.appvendor.example",
                "certs/cdn.assets.appvendor.example.pem",
                "JbQbUG5JMJUoI6brnx0x3vZF6jilxsapbXGVfjhN8Fg="))

        // The first pin's host lies two labels under this suffix, so this one-label wildcard does
        // not match it and that pin is needed. This file holds three certificates, hence three
        // hashes.
        addPin(Pin("*.appvendor.example",
                "certs/*.appvendor.example.pem",
                "Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="))

        addPin(Pin("*.shortvendor.example",
                "certs/*.shortvendor.example.pem",
                "grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="))
    }
}
