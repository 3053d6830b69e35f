package com.ibm.sr.events;

import com.ibm.sr.NodeId;

/** Stand-in for the SR library's NodeLeft: a node left the view. */
public class NodeLeft extends MembershipEvent {

	public NodeLeft(NodeId id) {
		super(EventType.NODE_LEFT, id, null);
	}

	public NodeId getId() {
		return id;
	}
}
