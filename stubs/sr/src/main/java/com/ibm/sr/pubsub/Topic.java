package com.ibm.sr.pubsub;

/** Stand-in for the SR library's Topic. */
public class Topic {

	private final String topicName;

	public Topic(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicName() {
		return topicName;
	}
}
