package com.ibm.pulsar.trace;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the trace library's Tracer: trace levels are the JUL levels of the package loggers
 * (event = FINE, debug = FINER, entry/exit = FINEST); records go to the set TraceWriter, else to JUL.
 */
public final class Tracer {

	/** Strong references, so that JUL keeps the levels set */
	private static final Map<String, Logger> LEVELS = new HashMap<String, Logger>();
	private static TraceWriter writer;

	private Tracer() {
	}

	public static TraceComponent register(Class<?> c, String group, String subGroup, String resourceBundle) {
		return new TraceComponent(c, group + "/" + subGroup);
	}

	public static synchronized void setLogLevel(String prefix, boolean event, boolean debug, boolean entryExit) {
		Logger logger = Logger.getLogger(prefix);
		LEVELS.put(prefix, logger);
		logger.setLevel(entryExit ? Level.FINEST : debug ? Level.FINER : event ? Level.FINE : Level.OFF);
	}

	public static synchronized void setTrWriter(TraceWriter newWriter) {
		if (writer != null && writer != newWriter) {
			writer.close();
		}
		writer = newWriter;
	}

	static synchronized void write(TraceComponent tc, String record) {
		if (writer != null) {
			writer.write(record);
		} else {
			tc.logger.fine(record);
		}
	}
}
