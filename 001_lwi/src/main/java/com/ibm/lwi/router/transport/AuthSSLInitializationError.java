package com.ibm.lwi.router.transport;

/**
 * This error signals a problem creating an SSL
 * {@link java.net.Socket Socket} using the
 * {@link javax.net.ssl.SSLContext SSLContext}.
 *
 */
public class AuthSSLInitializationError extends Error {

    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 5178929651711547797L;

    static String copyright() {
        return Copyright.IBM_COPYRIGHT;
    }

    /**
     * Constructor for AuthSSLInitializationError.
     */
    public AuthSSLInitializationError() {
        super();
    }

    /**
     * Constructor for AuthSSLInitializationError.
     *
     * @param message exception message
     */
    public AuthSSLInitializationError(String message) {
        super(message);
    }

}
