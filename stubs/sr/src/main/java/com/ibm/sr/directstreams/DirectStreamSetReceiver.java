package com.ibm.sr.directstreams;

import com.ibm.sr.exceptions.SRException;

/** Stand-in for the SR library's DirectStreamSetReceiver: receives the direct stream messages sent to this node. */
public interface DirectStreamSetReceiver {

	void close() throws SRException;
}
