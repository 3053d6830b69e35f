package com.ibm.lwi.directstreams;

import com.ibm.sr.streams.IncomingStreamFilter;
import com.ibm.sr.streams.StreamFilteringInfo;

/**
 * Incoming stream filter
 */
public class IncomingStreamFilterImpl implements IncomingStreamFilter {

	/**
	 * @param info
	 *            Stream filtering information.
	 * @return true = This stream is accepted, false = This stream is
	 *         rejected.
	 */
	@Override
	public boolean accept(StreamFilteringInfo info) {
		// Every stream is accepted; the filtering info is not inspected.
		return true;
	}
}
