package com.ibm.sr.directstreams;

/** Stand-in for the SR library's DirectStreamSetReceiverEventListener. */
public interface DirectStreamSetReceiverEventListener {

	void onEvent(DirectStreamSetReceiverEvent event);
}
