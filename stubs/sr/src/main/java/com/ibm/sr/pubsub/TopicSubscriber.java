package com.ibm.sr.pubsub;

import com.ibm.sr.exceptions.SRException;

/** Stand-in for the SR library's TopicSubscriber. */
public interface TopicSubscriber {

	void close() throws SRException;
}
