package com.ibm.sr.exceptions;

/** Stand-in for the SR library's IllegalConfigException. */
public class IllegalConfigException extends SRException {

	private static final long serialVersionUID = 1L;

	public IllegalConfigException(String message) {
		super(message);
	}

	public IllegalConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
