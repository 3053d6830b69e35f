package com.ibm.sr.pubsub;

import com.ibm.sr.events.SREvent;
import com.ibm.sr.streams.StreamID;

/** Stand-in for the SR library's TopicPublisherEvent (this SR raises none). */
public interface TopicPublisherEvent extends SREvent {

	String getPublisher();

	Topic getTopic();

	StreamID getStreamID();
}
