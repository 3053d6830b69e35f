package com.ibm.sr.pubsub;

import com.ibm.sr.OutgoingObjectMessage;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.streams.StreamID;

/** Stand-in for the SR library's TopicPublisher: a message reaches every subscriber of the topic, on every node. */
public interface TopicPublisher {

	StreamID getStreamID();

	void publishMessage(OutgoingObjectMessage message) throws SRException;

	void close() throws SRException;
}
