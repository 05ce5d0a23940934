/*
 * Holds an ordered list of TLS protocol names, newest first by default, and narrows an SSLSocket
 * to the ones it also supports.
 */
package com.pritelor.core.ssl

import javax.net.ssl.SSLSocket

/**
 * The TLS versions the socket factories turn on, where the platform supports them (older devices
 * ship TLS 1.1/1.2 disabled).
 */
class ConnectionSpec(vararg val protocols: String = arrayOf("TLSv1.2", "TLSv1.1", "TLSv1")) {

    /**
     * Enables the supported protocols of this spec on the socket; a socket that supports none of
     * them keeps its own.
     */
    fun apply(socket: SSLSocket) {
        val supported = socket.supportedProtocols.toSet()
        // The filter keeps this spec's order, so a socket that supports only TLSv1 and TLSv1.2 is
        // set to [TLSv1.2, TLSv1].
        val enabled = protocols.filter { it in supported }
        if (enabled.isNotEmpty()) {
            socket.enabledProtocols = enabled.toTypedArray()
        }
    }
}
