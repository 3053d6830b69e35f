package com.ibm.sr.pubsub;

/** Stand-in for the SR library's TopicPublisherEventListener. */
public interface TopicPublisherEventListener {

	void onEvent(TopicPublisherEvent event);
}
