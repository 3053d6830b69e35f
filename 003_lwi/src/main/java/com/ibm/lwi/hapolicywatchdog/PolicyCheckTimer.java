/*
 * Runs the periodic policy check loop: it waits for the configured period, or less when woken,
 * then has the watchdog check every policy, until it is cancelled or the cluster properties can't
 * be read.
 */
package com.ibm.lwi.hapolicywatchdog;

import java.util.Properties;
import java.util.logging.Logger;

public class PolicyCheckTimer extends Thread {
	static final Class<PolicyCheckTimer> CLASS = PolicyCheckTimer.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private static boolean stopped = false;
	public static Object wakeupToRestartCheck = new Object();

	public static boolean restartCheck = false;

	/**
	 * Only sets a flag that the loop tests at its top and after each wait, so the thread stops at
	 * its next wake-up rather than at once.
	 */
	public static void cancel() {
		stopped = true;
	}

	public void run() {
		this.setName("PolicyCheckTimer");

		// The monitor is held for the whole loop and released only inside wait, so a wake-up
		// handler that sets restartCheck and notifies gets in only while this thread waits; if
		// restartCheck is already true, the wait is skipped.
		synchronized (wakeupToRestartCheck) {
			while (!stopped) {
				Properties props = HAPolicyWatchDog._dbService
						.dbgetClusterProperties();
				if (props == null)
					break;

				String period = props
						.getProperty("com.ibm.lwi.ha.policywatchdog.period");
				// Object.wait takes milliseconds, so a period of 5000 waits five seconds and 0
				// waits until notified; a missing or non-numeric value throws
				// NumberFormatException and ends the thread.
				long intperiod = new Integer(period).intValue();
				if (!restartCheck) {
					try {
						wakeupToRestartCheck.wait(intperiod);
					} catch (InterruptedException e) {
					}
				}
				if (stopped)
					break;

				props = HAPolicyWatchDog._dbService.dbgetClusterProperties();
				if (props == null)
					break;

				period = props.getProperty("com.ibm.lwi.ha.policywatchdog.period");
				intperiod = new Integer(period).intValue();
				restartCheck = false;

				HAPolicyWatchDog._policyWatchDog.checkAllPolicies();
			}
		}
	}
}
