package com.ibm.security.userregistry;

/**
 * Stand-in for the user registry API's SecAdminException: a registry operation failed (its cause is kept).
 */
public class SecAdminException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecAdminException(String message, Throwable cause) {
		super(message, cause);
	}
}
