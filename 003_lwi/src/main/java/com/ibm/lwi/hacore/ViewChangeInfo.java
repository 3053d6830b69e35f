/*
 * Holds one queued membership event: its type, node name, interest, attribute set and the local
 * and terminate flags. The full constructor leaves _local false for the caller to set.
 */
package com.ibm.lwi.hacore;

import com.ibm.sr.events.EventType;

/**
 * Container of information about view changes.
 *
 */
final class ViewChangeInfo {
	public EventType _event;
	public String _nodeName;
	public String _interest;
	public String[] _newSet;
	public boolean _local;
	public boolean _terminate;

	public ViewChangeInfo() {
	}
	
	public ViewChangeInfo(EventType event, String nodeName, String interest, String[] newSet, boolean terminate) {
		_event = event;
		_nodeName = nodeName;
		_interest = interest;
		_newSet = newSet;
		
		_terminate = terminate;
	}
	
}
