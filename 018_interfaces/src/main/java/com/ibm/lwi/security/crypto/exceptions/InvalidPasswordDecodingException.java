package com.ibm.lwi.security.crypto.exceptions;

/**
 * Thrown by PasswordUtil.decode when a value is not in the encoded form or does not decode.
 */
public class InvalidPasswordDecodingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is already formatted. The cause is null when the value does not match the
	 * encoded form.
	 */
	public InvalidPasswordDecodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
