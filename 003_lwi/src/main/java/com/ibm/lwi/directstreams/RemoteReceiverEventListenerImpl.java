/*
 * Receives receiver events from a direct stream set and keeps the remote container name it was
 * created with. Every event type reaches the default branch, which does nothing.
 */
package com.ibm.lwi.directstreams;

import com.ibm.sr.directstreams.DirectStreamSetReceiverEvent;
import com.ibm.sr.directstreams.DirectStreamSetReceiverEventListener;
import com.ibm.sr.events.EventType;

/**
  * Remote event listener
  *
  */
public class RemoteReceiverEventListenerImpl implements
		DirectStreamSetReceiverEventListener {

	/** Name of remote container */
	private String name = null;

	/**
	 * @param name
	 */
	public RemoteReceiverEventListenerImpl(String name) {
		this.name = name;
	}

	/**
	 * @param event
	 */
	public void onEvent(DirectStreamSetReceiverEvent event) {

		EventType eventType = event.getType();
		
		// A case added here would handle that event type.
		switch (eventType) {
			default:
				break;		
		}		
	}
}
