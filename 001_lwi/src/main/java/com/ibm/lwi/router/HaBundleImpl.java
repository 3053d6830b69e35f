/*
 * Implements an HA bundle that is always active and reports itself sane. It registers an empty
 * property set and refuses to become passive.
 */
package com.ibm.lwi.router;

import com.ibm.lwi.hacoreservices.AbstractHaBundle;

import java.util.Properties;

public class HaBundleImpl extends AbstractHaBundle  {
	
	/**
	 * Stays empty and is handed out as is by getPropertiesToRegister.
	 */
	Properties properties = new Properties();

	protected void setToActive(Properties properties)
			throws RuntimeException {
	}

	protected void setToPassive(Properties properties)
			throws RuntimeException {
		// Any request to become passive ends in this exception.
		throw new RuntimeException("Should always be active.");

		
	}

	public boolean checkSanity() {
		return true;
	}

	public Properties getPropertiesToRegister() {
		return properties;
	}

}
