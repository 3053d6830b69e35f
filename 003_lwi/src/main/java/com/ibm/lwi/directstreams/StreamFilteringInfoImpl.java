package com.ibm.lwi.directstreams;

import com.ibm.sr.NodeId;
import com.ibm.sr.streams.StreamFilteringInfo;
import com.ibm.sr.streams.StreamID;

/**
 * Stream filter information
 */
public class StreamFilteringInfoImpl implements StreamFilteringInfo {

	/**
	 * @return The stream ID of the stream.
	 */
	@Override
	public StreamID getStreamID() {
		// All three getters return null, so callers must not expect a stream ID, source or tag
		// here.
		return null;
	}

	/**
	 * @return The {@code NodeId} of the source endpoint of the stream.
	 */
	@Override
	public NodeId getSource() {
		return null;
	}

	/**
	 * @return The stream tag of the stream.
	 */
	@Override
	public byte[] getStreamTag() {
		return null;
	}

}
