package com.ibm.pulsar.trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the trace library's TraceBuffer: one trace record, written by invoke(). */
public class TraceBuffer {

	private final TraceComponent tc;
	private final StringBuilder record = new StringBuilder();

	private TraceBuffer(TraceComponent tc) {
		this.tc = tc;
	}

	public static TraceBuffer event(TraceComponent tc, String id, String method, String text) {
		TraceBuffer tb = new TraceBuffer(tc);
		tb.record.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(" EVENT ")
				.append(tc.name).append(' ').append(id).append(' ').append(method).append(' ').append(text);
		return tb;
	}

	public TraceBuffer addProperty(String key, Object value) {
		record.append(' ').append(key).append('=').append(value);
		return this;
	}

	public TraceBuffer addProperty(Throwable t) {
		StringWriter s = new StringWriter();
		t.printStackTrace(new PrintWriter(s));
		record.append(' ').append(s);
		return this;
	}

	public void invoke() {
		Tracer.write(tc, record.toString());
	}
}
