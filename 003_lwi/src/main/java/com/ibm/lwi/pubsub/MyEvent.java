/*
 * Queue entry pairing an origin tag with either a pub/sub event or a cluster command; each
 * constructor leaves the other field null.
 */
package com.ibm.lwi.pubsub;

import com.ibm.sr.events.SREvent;

final class MyEvent {
	EventSource fromWho;
	SREvent event;
	ClusterCommand command;

	public MyEvent(EventSource from, SREvent event) {
		this.fromWho = from;
		this.event = event;
		this.command = null;
	}

	public MyEvent(EventSource from, ClusterCommand command) {
		this.fromWho = from;
		this.event = null;
		this.command = command;
	}
}
