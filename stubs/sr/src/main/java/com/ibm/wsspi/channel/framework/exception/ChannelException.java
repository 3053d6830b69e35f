package com.ibm.wsspi.channel.framework.exception;

/** Stand-in for the channel framework's ChannelException. */
public class ChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChannelException(String message) {
		super(message);
	}
}
