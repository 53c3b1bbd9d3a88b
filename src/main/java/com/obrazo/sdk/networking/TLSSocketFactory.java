/*
 * Wraps another SSLSocketFactory so that each socket made by any of the five createSocket
 * overloads is limited to TLSv1.2 before it is returned. Cipher suite queries and the socket
 * creation itself go straight to the delegate.
 */
package com.obrazo.sdk.networking;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    /**
     * Only this version is enabled, so a peer that offers only other protocol versions fails the
     * handshake.
     */
    public static final String[] enabledProtocols = new String[]{"TLSv1.2"};

    public TLSSocketFactory(SSLSocketFactory wrappedSocketFactory) {
        this.delegate = wrappedSocketFactory;
    }

    @Override
    public String[] getDefaultCipherSuites() {
      return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
      return delegate.getSupportedCipherSuites();
    }

    /**
     * Forces TLSv1.2 on SSL sockets.
     */
    public final Socket applyProtocols(Socket socket) {
      // Sockets that are not SSLSocket are returned untouched; in both cases the same socket
      // object is returned, not a new one.
      if (socket instanceof SSLSocket) {
        ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
      }
      return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
      // This overload layers TLS over an already connected socket, such as a proxy tunnel;
      // autoClose says whether closing the TLS socket also closes s.
      return applyProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
      return applyProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      return applyProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
      return applyProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
      return applyProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
