/*
 * Minimal package-private HaBundleInterface implementation that starts ACTIVE, always reports
 * itself sane, and keeps one properties object for registration.
 */
package com.ibm.lwi.hacoreservicesimpl;

import com.ibm.lwi.hacoreservices.HaBundleInterface;

import java.util.Properties;

class HaBundleInterfaceImpl implements HaBundleInterface {

	/**
	 * Starts ACTIVE, unlike AbstractHaBundle, which starts PASSIVE.
	 */
	HABundleActivityState _state = HABundleActivityState.ACTIVE;
	Properties _prop = new Properties();
	
	@Override
	public boolean checkSanity() {
		return true;
	}

	@Override
	public Properties getPropertiesToRegister() {
		// Returns the stored object itself, so a caller's changes to it stay visible until a
		// setState call with non-null properties replaces it.
		return _prop;
	}

	@Override
	public HABundleActivityState getState() {
		return _state;
	}

	@Override
	public HABundleActivityState setState(HABundleActivityState newState,
			Properties properties) throws RuntimeException {
		HABundleActivityState prevState = _state;
		// The state is stored unconditionally, with no transition hooks and no same-state
		// shortcut; for example, going from ACTIVE to PASSIVE returns ACTIVE.
		_state = newState;
		if (null != properties) {
			// The given properties are copied into a new Properties; null keeps the
			// old properties.
			_prop = new Properties();
			_prop.putAll(properties);
		}
		return prevState ;
	}

}
