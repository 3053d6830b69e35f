package com.ibm.wsspi.channel.framework;

/** Stand-in for the channel framework's VirtualConnectionFactory of an outbound chain. */
public interface VirtualConnectionFactory {

	String getName();
}
