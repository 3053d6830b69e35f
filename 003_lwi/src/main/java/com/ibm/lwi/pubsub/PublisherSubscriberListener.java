/*
 * Forwards selected publisher and subscriber events from the SR pub/sub layer to
 * HandlePubSubMsgsAndEvents. One instance serves as both listener kinds, as set up in PubSub's
 * constructor.
 */
package com.ibm.lwi.pubsub;

import com.ibm.sr.pubsub.TopicPublisherEvent;
import com.ibm.sr.pubsub.TopicPublisherEventListener;
import com.ibm.sr.pubsub.TopicSubscriberEvent;
import com.ibm.sr.pubsub.TopicSubscriberEventListener;

public class PublisherSubscriberListener implements TopicPublisherEventListener, TopicSubscriberEventListener{

	public void onEvent(TopicPublisherEvent pubEvent) {
		
		
		// Only the five listed publisher event types are passed on; any other type falls to
		// default and is dropped.
		switch (pubEvent.getType()) {
		
		case PUB_SUBSCRIBER_CONNECTED:
		case PUB_SUBSCRIBER_SUSPENDED:
		case PUB_SUBSCRIBER_DISCONNECTED:
		case PUB_MESSAGE_ACK:
		case PUB_FAILURE:
			HandlePubSubMsgsAndEvents.setPublisherEvent(pubEvent);
			break;
		
		default:
			break;
		
		}
	}

	public void onEvent(TopicSubscriberEvent subEvent) {
		
		// Same filter on the subscriber side, for five subscriber event types.
		switch (subEvent.getType()) {
		
		
		case SUB_NEW_PUBLISHER_ACCEPTED:
		case SUB_PUBLISHER_CLOSED:
		case SUB_HEARTBEAT_TIMEOUT:
		case SUB_UNRECOVERABLE_MESSAGE_LOSS:
		case SUB_FAILURE:
			HandlePubSubMsgsAndEvents.setSubscriberEvent(subEvent);
			break;
		
		default:
			break;
		
		}
	}

}
