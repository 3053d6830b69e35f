/*
 * Hands commons-httpclient TLS sockets from one lazily built SSLContext. Each createSocket
 * overload first calls the synchronized getSSLContext. On its first call, getSSLContext loads the
 * key and trust stores through load, feeds them to default-algorithm key and trust manager
 * factories, and caches the context in mSSLContext. A security or IO failure is logged and
 * rethrown as AuthSSLInitializationError, which leaves mSSLContext null, so the next socket
 * request tries the build again. equals and hashCode compare the four store settings as one list.
 */
package com.ibm.lwi.router.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Secure socket factory of the https protocol HttpClientExecuter registers: TLS sockets from an
 * SSLContext whose key managers come from the key store (the router's client certificate) and whose
 * trust managers come from the trust store (the backends it trusts). A null store leaves that part to
 * the JVM's defaults. The context is built on the first socket, since an executer is made for every
 * request, http ones included; a store that cannot be read then raises AuthSSLInitializationError.
 */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	static final Class<AuthSSLProtocolSocketFactory> CLASS = AuthSSLProtocolSocketFactory.class;
	static final String CLASS_NAME = CLASS.getName();
	/**
	 * Logs under the package name rather than the class name, so this logger is shared by the
	 * whole transport package.
	 */
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private final URL mKeyStoreURL;
	private final String mKeyStorePassword;
	private final URL mTrustStoreURL;
	private final String mTrustStorePassword;
	/**
	 * Null until the first successful build; read and written only inside the synchronized
	 * getSSLContext.
	 */
	private SSLContext mSSLContext;

	public AuthSSLProtocolSocketFactory(URL pKeyStoreURL, String pKeyStorePassword, URL pTrustStoreURL, String pTrustStorePassword) {
		mKeyStoreURL = pKeyStoreURL;
		mKeyStorePassword = pKeyStorePassword;
		mTrustStoreURL = pTrustStoreURL;
		mTrustStorePassword = pTrustStorePassword;
	}

	private synchronized SSLContext getSSLContext() {
		final String METHOD_NAME = "getSSLContext";
		// Only the first call pays for loading the stores; later calls return the cached context
		// without logging.
		if (mSSLContext == null) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
			try {
				KeyManager[] keyManagers = null;
				TrustManager[] trustManagers = null;
				// A null key store URL leaves keyManagers null, which SSLContext.init takes as
				// "use the installed default key managers"; the trust side below works the same
				// way.
				if (mKeyStoreURL != null) {
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					// The store password also unlocks the private keys, so every key in the key
					// store must share the store's password.
					kmf.init(load(mKeyStoreURL, mKeyStorePassword), chars(mKeyStorePassword));
					keyManagers = kmf.getKeyManagers();
				}
				if (mTrustStoreURL != null) {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init(load(mTrustStoreURL, mTrustStorePassword));
					trustManagers = tmf.getTrustManagers();
				}
				SSLContext context = SSLContext.getInstance("TLS");
				// A null SecureRandom lets the JVM pick its default source.
				context.init(keyManagers, trustManagers, null);
				// Assigned only after init returned, so a context that failed half way is never
				// cached.
				mSSLContext = context;
			} catch (GeneralSecurityException e) {
				throw initializationError(e);
			} catch (IOException e) {
				throw initializationError(e);
			}
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		}
		return mSSLContext;
	}

	private AuthSSLInitializationError initializationError(Exception e) {
		// The message names both store URLs and the cause but not the passwords.
		String msg = "Cannot build the SSL context from key store " + mKeyStoreURL + " and trust store " + mTrustStoreURL + ": " + e;
		LOGGER.logp(Level.SEVERE, CLASS_NAME, "getSSLContext", msg, e);
		return new AuthSSLInitializationError(msg);
	}

	private static KeyStore load(URL url, String password) throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// openStream accepts any URL scheme the JVM supports. The stream is closed in finally even
		// when load throws, for example on a wrong password.
		InputStream in = url.openStream();
		try {
			store.load(in, chars(password));
		} finally {
			in.close();
		}
		return store;
	}

	private static char[] chars(String password) {
		// A null password stays null, and KeyStore.load then reads the store without checking its
		// integrity.
		return password == null ? null : password.toCharArray();
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		// The socket is created unconnected so it can be bound first to the caller's local address
		// and port; a null localAddress gives the wildcard address.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		// Without params the timeout is 0, which Socket.connect treats as waiting without limit.
		socket.connect(new InetSocketAddress(host, port), params == null ? 0 : params.getConnectionTimeout());
		return socket;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the one beneath.
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/** Factories over the same stores are equal, so HttpClient pools their connections together */
	public boolean equals(Object o) {
		return o instanceof AuthSSLProtocolSocketFactory && key().equals(((AuthSSLProtocolSocketFactory) o).key());
	}

	public int hashCode() {
		return key().hashCode();
	}

	private List<String> key() {
		// String.valueOf turns a null URL into the text "null", and List equality accepts the null
		// passwords, so two factories without any stores also compare equal.
		return Arrays.asList(String.valueOf(mKeyStoreURL), mKeyStorePassword, String.valueOf(mTrustStoreURL), mTrustStorePassword);
	}
}
