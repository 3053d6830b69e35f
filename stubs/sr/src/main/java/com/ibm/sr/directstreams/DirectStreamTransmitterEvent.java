package com.ibm.sr.directstreams;

import com.ibm.sr.events.EventType;
import com.ibm.sr.events.SREvent;

/** Stand-in for the SR library's DirectStreamTransmitterEvent, e.g. STREAM_T_RECEIVER_NOT_IN_VIEW. */
public class DirectStreamTransmitterEvent implements SREvent {

	private final EventType type;

	public DirectStreamTransmitterEvent(EventType type) {
		this.type = type;
	}

	public EventType getType() {
		return type;
	}
}
