package com.ibm.sr.directstreams;

/** Stand-in for the SR library's DirectStreamTransmitterEventListener. */
public interface DirectStreamTransmitterEventListener {

	void onEvent(DirectStreamTransmitterEvent event);
}
