package com.ibm.sr.exceptions;

/** Stand-in for the SR library's SRException. */
public class SRException extends Exception {

	private static final long serialVersionUID = 1L;

	public SRException(String message) {
		super(message);
	}

	public SRException(String message, Throwable cause) {
		super(message, cause);
	}
}
