/*
 * Receives messages on the cluster commands topic, reads each payload as a ClusterCommand and
 * hands it to HandlePubSubMsgsAndEvents.
 */
package com.ibm.lwi.pubsub;

import com.ibm.sr.IncomingMessage;
import com.ibm.sr.IncomingObjectMessage;
import com.ibm.sr.MessageListener;

//implements a message listener
public class SubscriberMessageListener implements MessageListener{

	public volatile boolean errorStreamID = false;
	
	//passes each received cluster command on to HandlePubSubMsgsAndEvents
	public void onMessage(IncomingMessage message) {
		
		IncomingObjectMessage msg = (IncomingObjectMessage) message;
		
		
		try {
			ClusterCommand clusterCommand = (ClusterCommand) msg.getObject();

			HandlePubSubMsgsAndEvents.getCommand(clusterCommand);
			

		} catch (Throwable t) {
			// Any Throwable from reading the payload, the ClusterCommand cast or the handler is
			// printed and swallowed, so it does not reach the caller.
			t.printStackTrace();
		}
	}

}
