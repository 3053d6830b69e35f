package com.ibm.websphere.channel.framework;

/** Stand-in for the channel framework's FlowType of a chain. */
public enum FlowType {
	INBOUND, OUTBOUND;

	public int getOrdinal() {
		return ordinal();
	}
}
