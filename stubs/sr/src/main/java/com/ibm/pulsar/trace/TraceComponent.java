package com.ibm.pulsar.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for the trace library's TraceComponent: a traced class, enabled through its JUL logger's level. */
public class TraceComponent {

	final Logger logger;
	final String name;

	TraceComponent(Class<?> c, String name) {
		this.logger = Logger.getLogger(c.getName());
		this.name = name;
	}

	public boolean isEventEnabled() {
		return logger.isLoggable(Level.FINE);
	}
}
