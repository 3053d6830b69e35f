/*
 * Adapts the policy watchdog to the high-availability bundle lifecycle: activation either shuts
 * the cluster down or starts periodic policy checks, while a move to passive is refused with an
 * exception.
 */
package com.ibm.lwi.hapolicywatchdog;

import com.ibm.lwi.hacoreservices.AbstractHaBundle;
import com.ibm.lwi.sr.Activator;

import java.util.Properties;

public class HASanityCheckInterfaceImpl extends AbstractHaBundle {
	
	public static HAPolicyWatchDog _policyWatchDog = null;

	@Override
	protected void setToActive(Properties properties) throws RuntimeException {
		// The watchdog is looked up once and cached in the static field; its shutdown flag then
		// chooses between shutting down under the local container name and starting the check
		// timer.
		if (_policyWatchDog == null)
			_policyWatchDog = Activator.getPolicyWatchDog();
		_policyWatchDog.setToActive();
		if (_policyWatchDog.shutdownCluster)
			_policyWatchDog.shutDown(_policyWatchDog.getLocalContainerName());
		else
			_policyWatchDog.startPoliciesTimer();
	}

	@Override
	protected void setToPassive(Properties properties) throws RuntimeException {
		throw new RuntimeException("\nCurrently setting active PolicyWatchDog to passive is not supported.");
	}

	public boolean checkSanity() {
		return true;
	}

	public Properties getPropertiesToRegister() {
		return new Properties();
	}
}
