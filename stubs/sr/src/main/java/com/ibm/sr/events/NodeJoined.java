package com.ibm.sr.events;

import com.ibm.sr.Metadata;
import com.ibm.sr.NodeId;

/** Stand-in for the SR library's NodeJoined: a node entered the view, with the metadata known of it. */
public class NodeJoined extends MembershipEvent {

	public NodeJoined(NodeId id, Metadata metadata) {
		super(EventType.NODE_JOINED, id, metadata);
	}

	public NodeId getId() {
		return id;
	}

	public Metadata getMetadata() {
		return metadata;
	}
}
