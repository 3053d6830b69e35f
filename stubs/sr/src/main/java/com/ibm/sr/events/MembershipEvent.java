package com.ibm.sr.events;

import com.ibm.sr.Metadata;
import com.ibm.sr.NodeId;

/** Stand-in for the SR library's MembershipEvent: the type, and the node and its metadata where there is one. */
public abstract class MembershipEvent implements SREvent {

	private final EventType type;
	final NodeId id;
	final Metadata metadata;

	MembershipEvent(EventType type, NodeId id, Metadata metadata) {
		this.type = type;
		this.id = id;
		this.metadata = metadata;
	}

	public EventType getType() {
		return type;
	}
}
