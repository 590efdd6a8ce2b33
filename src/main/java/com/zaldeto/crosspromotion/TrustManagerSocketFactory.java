/*
 * The constructor builds a TLS SSLContext whose only custom part is the given X509TrustManager,
 * and keeps that context's socket factory as delegate. Every createSocket overload forwards to the
 * delegate and passes the result through enableTls12. Cipher suite lists come unchanged from the
 * delegate.
 */
package com.zaldeto.crosspromotion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL sockets trusting the given manager, with TLS 1.2 enabled on them.
 */
public class TrustManagerSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	public TrustManagerSocketFactory(X509TrustManager trustManager) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers and a null SecureRandom make the context use the platform
			// defaults.
			sslContext.init(null, new TrustManager[] { trustManager }, null);
			delegate = sslContext.getSocketFactory();
		} catch (GeneralSecurityException ex) {
			// Rethrown unchecked, so a factory is never constructed without a delegate.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Sockets that are not SSLSockets are returned untouched. The other protocols already enabled
	 * are kept, and TLSv1.2 is appended to them.
	 */
	private Socket enableTls12(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			List<String> protocols = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
			// Protocols are set only when TLSv1.2 is absent. setEnabledProtocols throws
			// IllegalArgumentException if the platform does not support it.
			if (!protocols.contains("TLSv1.2")) {
				protocols.add("TLSv1.2");
				sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
			}
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTls12(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls12(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
	}
}
