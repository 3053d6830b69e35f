/*
 * Watches the transmitter of a direct stream for one named remote container. It prints an error
 * line to standard output for closed, out-of-view, timed-out or failed stream events, and ignores
 * other event types.
 */
package com.ibm.lwi.directstreams;

import com.ibm.sr.directstreams.DirectStreamTransmitterEvent;
import com.ibm.sr.directstreams.DirectStreamTransmitterEventListener;
import com.ibm.sr.events.EventType;

/**
 * Sender event listener
 *
 */
public class StreamTransmitterEventListener implements DirectStreamTransmitterEventListener {

	/** Name of remote container */
	private String name = null;

	/**
	 * @param name
	 *            String
	 */
	public StreamTransmitterEventListener(String name) {
		this.name = name;
	}

	/**
	 * @param event
	 *            DirectStreamTransmitterEvent
	 */
	public void onEvent(DirectStreamTransmitterEvent event) {
		EventType eventType = event.getType();
		

		switch (eventType) {

			// All eight cases fall through to one shared print.
			case STREAM_R_TRANSMITTER_CLOSED:
			case STREAM_R_TRANSMITTER_NOT_IN_VIEW:
			case STREAM_R_HEARTBEAT_TIMEOUT:
			case STREAM_R_FAILURE:
			case STREAM_T_RECEIVER_CLOSED:
			case STREAM_T_RECEIVER_NOT_IN_VIEW:
			case STREAM_T_RECEIVER_ACK_TIMEOUT:
			case STREAM_T_FAILURE:
			
				System.out.println("\n**** Receiver " + name
						+ "ERROR: " + eventType.toString());
			break;

			default:
			break;		
		}
	}
}
