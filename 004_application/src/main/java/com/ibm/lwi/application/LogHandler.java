/*
 * Handler that writes nothing out and only raises LWIApplicationActivator's web-container error
 * flag when a record at exactly SEVERE is published.
 */
package com.ibm.lwi.application;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogHandler extends Handler {

	public static final String _sccs_id = "@(#)87        1.4  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/LogHandler.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:09";

	public void publish(LogRecord record) {
		if (record.getLevel() == Level.SEVERE) {
			LWIApplicationActivator.setWebContainerError(true);
		}
	}
	
	/**
	 * Nothing is buffered or held, so close and flush have no work to do.
	 */
	public void close() {
		
	}
	
	public void flush() {
		
	}

}
