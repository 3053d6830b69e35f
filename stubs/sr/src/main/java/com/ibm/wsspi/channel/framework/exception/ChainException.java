package com.ibm.wsspi.channel.framework.exception;

/** Stand-in for the channel framework's ChainException. */
public class ChainException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChainException(String message) {
		super(message);
	}
}
