package com.ibm.sr.exceptions;

/** Stand-in for the SR library's NetworkingInitException. */
public class NetworkingInitException extends SRException {

	private static final long serialVersionUID = 1L;

	public NetworkingInitException(String message) {
		super(message);
	}

	public NetworkingInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
