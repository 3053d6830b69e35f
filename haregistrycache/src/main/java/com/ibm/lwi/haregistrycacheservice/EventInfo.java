package com.ibm.lwi.haregistrycacheservice;

/**
 * A change of the HA registry cache, told to the HaRegistryCacheEventListeners.
 */
public class EventInfo {

	public static enum EventType {
		/** newMetaData: the new attribute set of the local container, to publish to the others */
		NEW_STATE,
		/** newMetaData: the applications that lost their active instance */
		ACTIVE_REMOVED,
		/** newMetaData: {application, container that held its active instance, "true" to stop the local lease timer} */
		RESET_ACTIVE,
		/** newMetaData: {container, "1" if it stopped else "0", the applications whose instances changed...} */
		BUNDLE_STATE_CHANGE
	}

	public EventType eventType;

	/**
	 * Its layout depends on eventType, as noted on each type.
	 */
	public String[] newMetaData;

	public EventInfo(EventType eventType, String[] newMetaData) {
		this.eventType = eventType;
		// The array is kept as given, not copied.
		this.newMetaData = newMetaData;
	}
}
