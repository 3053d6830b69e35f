package com.ibm.wsspi.channel.framework.exception;

/** Stand-in for the channel framework's ChainGroupException. */
public class ChainGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChainGroupException(String message) {
		super(message);
	}
}
