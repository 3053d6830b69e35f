package com.ibm.lwi.application;

/**
 * This class exits LWI abnormally after a short delay.
 * 
 * 
 */
final class ExitAfterDelayThread extends Thread {

	/**
	 * Default constructor
	 */
	public ExitAfterDelayThread() {
	  super();
	}

	/**
	 * Exits LWI abnormally
	 * 
	 * This method is the implementation of the ExitAfterDelayThread Thread.
	 */
	public void run() {

		// Waits about one second before exiting with status 1; an interrupted sleep exits at once.
		try {
			// Sleep for a second
			Thread.currentThread().sleep(1000);
		}

		catch (Exception e) {

		}

		// Terminate LWI
		System.exit(1);
	}

}
