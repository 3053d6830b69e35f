package com.ibm.sr.directstreams;

import com.ibm.sr.DirectStreamsAsyncCompletionListener;
import com.ibm.sr.OutgoingBytesMessage;
import com.ibm.sr.exceptions.SRException;

/** Stand-in for the SR library's DirectStreamTransmitter: sends messages to one node, acknowledged asynchronously. */
public interface DirectStreamTransmitter {

	/** Returns the id (0 or more) that the listener is later called with. */
	long submitMessage(OutgoingBytesMessage message, DirectStreamsAsyncCompletionListener<Long, Long> listener) throws SRException;

	void close(long timeoutMillis) throws SRException;
}
