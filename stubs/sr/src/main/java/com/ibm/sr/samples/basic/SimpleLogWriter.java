package com.ibm.sr.samples.basic;

import com.ibm.pulsar.trace.TraceWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Stand-in for the SR library's sample SimpleLogWriter: appends trace records to a file, one a line. */
public class SimpleLogWriter implements TraceWriter {

	private final PrintWriter out;

	public SimpleLogWriter(String fileName) throws IOException {
		out = new PrintWriter(new FileWriter(fileName, true), true);
	}

	public void write(String record) {
		out.println(record);
	}

	public void close() {
		out.close();
	}
}
