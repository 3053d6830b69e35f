package com.ibm.sr.streams;

import com.ibm.sr.NodeId;

/** Stand-in for the SR library's StreamFilteringInfo: what a receiver knows of an incoming stream. */
public interface StreamFilteringInfo {

	StreamID getStreamID();

	NodeId getSource();

	byte[] getStreamTag();
}
