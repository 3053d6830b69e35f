package com.ibm.lwi.hacoreservices;

import java.util.Properties;

/**
 * Base for HA bundles: tracks the local state and calls the matching transition hook only when the
 * requested state differs from the current one.
 */
public abstract class AbstractHaBundle implements HaBundleInterface {

	/**
	 * Current mode of operation of this HaBundle.
	 */
	protected HABundleActivityState mState = HABundleActivityState.PASSIVE; 

	/**
	 * Called before mState changes; if it throws, mState keeps its old value.
	 */
	protected abstract void setToActive(Properties properties) throws RuntimeException;
	protected abstract void setToPassive(Properties properties) throws RuntimeException;


	/**
	 * This method is intended to return the desired state of the bundle.
	 * 
	 * @return the desired state of the bundle
	 */
	@Override
	public HABundleActivityState getState(){
		return mState;
	}

	/**
	 * Sets operation mode of this HaBundle and returns old HaBundle state.
	 *
	 * PASSIVE state is typically used to indicate that
	 * at most one instance of such functionality must be active in the cluster.
	 * This means that if that same functionality is installed in more than one member of the cluster,
	 * then only one instance of it can be in active mode at any given time;
	 * additional instances must remain in passive mode.
	 * This applies like-wise in the case of partitions.
	 * However, at any given time, all partitions with a particular functionality must have active instance.
	 * (NOTE: it is responsibility of such a bundle to communicate with its peers in the cluster and co-ordinate that
	 * their state change/transition is synchronized/proper.) 
	 * 
	 * @param newState indicates desired HaBundle state option
	 * @param properties list of properties that target bundle is required to take into account in order to determine local state
	 * @return HaBundle state before change
	 */
	@Override
	public HABundleActivityState setState(HABundleActivityState newState, Properties properties) 
			throws RuntimeException {
		HABundleActivityState old = mState;
		// Requesting the current state is a no-op and returns that state, so the hooks never run
		// twice for one state.
		if (mState == newState) return mState;
		switch (newState) {
		case PASSIVE:
			setToPassive(properties);
			break;
		case ACTIVE:
			setToActive(properties);
			break;
		default:
		}
		// Set only after the hook returned normally, so a failed transition leaves the old state
		// visible.
		mState = newState;
		return old;
	}

}
