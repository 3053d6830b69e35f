package com.ibm.sr.impl.transport.pubsub;

import com.ibm.sr.pubsub.TopicPublisherConfig;

/** Stand-in for the SR library's TopicPublisherConfigImpl, the class its factory returns (no setting is read). */
public class TopicPublisherConfigImpl implements TopicPublisherConfig {
}
