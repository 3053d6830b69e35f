package com.ibm.sr.pubsub;

/** Stand-in for the SR library's TopicSubscriberEventListener. */
public interface TopicSubscriberEventListener {

	void onEvent(TopicSubscriberEvent event);
}
