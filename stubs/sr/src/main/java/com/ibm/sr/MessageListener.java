package com.ibm.sr;

/** Stand-in for the SR library's MessageListener: receives topic and direct stream messages. */
public interface MessageListener {

	void onMessage(IncomingMessage message);
}
