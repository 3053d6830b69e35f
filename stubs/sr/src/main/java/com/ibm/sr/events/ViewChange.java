package com.ibm.sr.events;

import com.ibm.sr.Metadata;
import com.ibm.sr.NodeId;

import java.util.Map;

/** Stand-in for the SR library's ViewChange: every member of the bus with its metadata. */
public class ViewChange extends MembershipEvent {

	private final Map<NodeId, Metadata> view;

	public ViewChange(Map<NodeId, Metadata> view) {
		super(EventType.VIEW_CHANGE, null, null);
		this.view = view;
	}

	public Map<NodeId, Metadata> getView() {
		return view;
	}
}
