package com.ibm.pulsar.trace;

/** Stand-in for the trace library's TraceWriter: where trace records go once set with Tracer.setTrWriter. */
public interface TraceWriter {

	void write(String record);

	void close();
}
