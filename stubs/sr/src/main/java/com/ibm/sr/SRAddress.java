package com.ibm.sr;

import java.net.InetAddress;

/** Stand-in for the SR library's SRAddress: the address and TCP receiver port of a node. */
public class SRAddress {

	private final InetAddress address;
	private final int port;

	public SRAddress(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
