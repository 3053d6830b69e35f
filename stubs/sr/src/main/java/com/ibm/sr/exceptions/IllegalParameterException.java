package com.ibm.sr.exceptions;

/** Stand-in for the SR library's IllegalParameterException. */
public class IllegalParameterException extends SRException {

	private static final long serialVersionUID = 1L;

	public IllegalParameterException(String message) {
		super(message);
	}

	public IllegalParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
