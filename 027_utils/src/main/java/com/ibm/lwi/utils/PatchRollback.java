package com.ibm.lwi.utils;

public class PatchRollback {

	/** Application Constructor */
	public PatchRollback() {
	}

	/**
	 * Application run main
	 */
	public static void main(String[] args) {
		// Exit code
		int exitCode = 0;
		
		// Always ends the JVM with status 0, so callers always see success.
		System.exit(exitCode);

	}

}
