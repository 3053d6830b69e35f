package com.ibm.sr.pubsub;

/** Stand-in for the SR library's TopicPublisherConfig. */
public interface TopicPublisherConfig {
}
