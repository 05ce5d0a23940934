/*
 * Wraps the socket factory of a TLS SSLContext built from the given trust managers. It forwards
 * every call and passes each new socket through the connection spec. Cipher suite queries go
 * straight to the delegate.
 */
package com.pritelor.core.ssl

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * A TLS socket factory that trusts only the given trust managers (null: the platform's) and
 * applies the connection spec to every socket it makes.
 */
class PinnedSocketFactory(trustManagers: Array<TrustManager>?, private val spec: ConnectionSpec) : SSLSocketFactory() {

    private val delegate: SSLSocketFactory

    init {
        val context = SSLContext.getInstance("TLS")
        // With no key managers, no client certificate is offered; null trust managers mean the
        // platform defaults, and null picks the default SecureRandom.
        context.init(null, trustManagers, null)
        delegate = context.socketFactory
    }

    /**
     * Only TLS sockets have protocols to set; any other socket is returned untouched.
     */
    private fun configure(socket: Socket): Socket {
        if (socket is SSLSocket) {
            spec.apply(socket)
        }
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over a socket that is already connected, and the result is configured like any
     * other.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            configure(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket =
            configure(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            configure(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket =
            configure(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            configure(delegate.createSocket(address, port, localAddress, localPort))
}
