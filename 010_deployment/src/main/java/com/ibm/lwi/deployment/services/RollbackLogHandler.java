/*
 * Watches log records for SEVERE messages that mention java.lang.Exception and collects the quoted
 * plugin name from each one. checkAndLog later appends the collected names to failedPlugins.txt
 * under the install area and clears them. All state is static, so every handler instance feeds one
 * shared list.
 */
package com.ibm.lwi.deployment.services;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Custom log handler
 */
public class RollbackLogHandler extends Handler {
	/**
	 * Internal properties
	 */
	private static boolean foundError = false;
	private static String[] plugin = new String[50];
	private static int count = 0;
	
	/**
	 * Constructor
	 */
	public RollbackLogHandler() {		
	}			

	public void publish(LogRecord record) {
		// A result greater than 0 requires the text to appear somewhere after the first character.
		if ((record.getLevel() == Level.SEVERE) && (record.getMessage().indexOf("java.lang.Exception") > 0)) {
			int start = record.getMessage().indexOf('"');
			int end = record.getMessage().indexOf('"', start+1);
			
			// Takes the text between the first two double quotes: for `Deploy "a.jar" failed
			// java.lang.Exception` it records a.jar. A quote at position 0 is rejected by start >
			// 0.
			if (start > 0 && end > 0 && end > start) {
				plugin[count] = record.getMessage().substring(start+1, end);
				count++;
				foundError = true;
			}
		}
	}

	public void close() {
	}

	public void flush() {
	}
	
	/**
	 * When log is true and an error was seen, appends each collected name on its own line. Write
	 * failures are silently ignored.
	 */
	public static void checkAndLog(boolean log) {
		if (log && foundError) {	
			String installLWIDir = System.getProperty( "com.ibm.lwi.installArea");
			try {
				// The true argument opens the file in append mode, and the path uses backslash
				// separators under the com.ibm.lwi.installArea property.
				PrintWriter fp = new PrintWriter(new BufferedWriter(new FileWriter(installLWIDir + "\\conf\\admin\\failedPlugins.txt", true)));
				for (int x = 0; x < count; x++) {					
					fp.println(plugin[x]);
				}
				fp.close();
			} catch (Exception e) {}
		}		
		// The reset runs whether or not anything was written, so each call starts a fresh
		// collection.
		foundError = false;
		count = 0;
	}
}
