package com.ibm.lwi.haregistrycacheservice;

/**
 * Told of the changes of the HA registry cache that the container has to act on (see EventInfo).
 */
public interface HaRegistryCacheEventListener {

	/**
	 * Called once per event, after the cache has changed.
	 */
	public void newCacheEvent(EventInfo event);
}
