package com.ibm.sr.events;

import com.ibm.sr.Interest;
import com.ibm.sr.Metadata;
import com.ibm.sr.NodeId;

/** Stand-in for the SR library's ChangeOfMetadata: another node set a new attribute set. */
public class ChangeOfMetadata extends MembershipEvent {

	private final Interest interest;

	public ChangeOfMetadata(NodeId id, Interest interest, Metadata metadata) {
		super(EventType.CHANGE_OF_METADATA, id, metadata);
		this.interest = interest;
	}

	public NodeId getId() {
		return id;
	}

	public Interest getInterest() {
		return interest;
	}

	public Metadata getMetadata() {
		return metadata;
	}
}
