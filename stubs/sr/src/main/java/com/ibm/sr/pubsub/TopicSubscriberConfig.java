package com.ibm.sr.pubsub;

/** Stand-in for the SR library's TopicSubscriberConfig (no setting is read by this SR). */
public interface TopicSubscriberConfig {
}
