package com.ibm.sr.streams;

/** Stand-in for the SR library's IncomingStreamFilter: a rejected stream's messages are answered with a failure. */
public interface IncomingStreamFilter {

	boolean accept(StreamFilteringInfo info);
}
