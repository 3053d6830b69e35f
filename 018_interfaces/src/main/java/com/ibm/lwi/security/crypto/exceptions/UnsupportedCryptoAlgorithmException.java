package com.ibm.lwi.security.crypto.exceptions;

/**
 * Thrown by PasswordUtil.decode when the algorithm an encoded value names is not available.
 */
public class UnsupportedCryptoAlgorithmException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is the failed lookup of the cipher, padding or custom class.
	 */
	public UnsupportedCryptoAlgorithmException(String message, Throwable cause) {
		super(message, cause);
	}
}
