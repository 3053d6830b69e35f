package com.ibm.sr.directstreams;

/** Stand-in for the SR library's DirectStreamTransmitterConfig: the transmitter type (sr.directstreams.type). */
public interface DirectStreamTransmitterConfig {

	/** Messages are acknowledged by the receiving node once its listener has taken them. */
	enum TransmitterType {
		ASYNC_WITH_APP_LEVEL_ACK
	}
}
