package com.ibm.sr.pubsub;

import com.ibm.sr.events.SREvent;

/** Stand-in for the SR library's TopicSubscriberEvent (this SR raises none). */
public interface TopicSubscriberEvent extends SREvent {

	String getSubscriber();

	Topic getTopic();
}
