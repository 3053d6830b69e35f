package com.ibm.lwi.planner;

import com.ibm.lwi.hacoreservices.AbstractHaBundle;

import java.util.Properties;

/**
 * High-availability bundle for the planner; it accepts activation, refuses passivation and always
 * reports itself sane.
 */
public class HaBundleImpl extends AbstractHaBundle {

	Properties properties = new Properties();
	
	@Override
	protected void setToActive(Properties props) throws RuntimeException {
		// the planner bundle is always active, so there is nothing to do
	}

	@Override
	protected void setToPassive(Properties arg0) throws RuntimeException {
		// THIS SHOULD NEVER HAPPEN - PLANNER BUNDLE SHOULD ALWAYS BE ALIVE
		throw new RuntimeException("Should always be active.");
	}

	@Override
	public boolean checkSanity() {
		// WE ARE ALWAYS SANE, THIS BUNDLE SHOULD ALWAYS BE ON
		return true;
	}

	@Override
	public Properties getPropertiesToRegister() {
		// Returns the same empty Properties instance on every call, so anything stored into it is
		// seen by later callers.
		return properties;
	}


}
