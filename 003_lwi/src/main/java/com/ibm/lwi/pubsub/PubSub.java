package com.ibm.lwi.pubsub;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.sr.MessageListener;
import com.ibm.sr.OutgoingObjectMessage;
import com.ibm.sr.SR;
import com.ibm.sr.SRFactory;
import com.ibm.sr.config.ReliabilityMode;
import com.ibm.sr.exceptions.IllegalConfigException;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.impl.transport.pubsub.TopicPublisherConfigImpl;
import com.ibm.sr.pubsub.Topic;
import com.ibm.sr.pubsub.TopicPublisher;
import com.ibm.sr.pubsub.TopicPublisherConfig;
import com.ibm.sr.pubsub.TopicPublisherEventListener;
import com.ibm.sr.pubsub.TopicSubscriber;
import com.ibm.sr.pubsub.TopicSubscriberConfig;
import com.ibm.sr.pubsub.TopicSubscriberEventListener;
import com.ibm.sr.streams.StreamID;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Sets up the cluster commands topic with one publisher and one subscriber for this container. All
 * state is static, so each construction replaces what an earlier one stored.
 */
public class PubSub {
	
	//-----------------------------------------
	// Define logger
	//-----------------------------------------
	static final Class<PubSub> CLASS = PubSub.class;
    public static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
    

	// Holds the publisher used to send commands. 
	private static TopicPublisher commandsPublisher = null;
	
	// Holds the topic where the commands will be sent
	private static Topic commandsTopic = null;
	
	// Holds the subscriber used to listen to commands on the Topic
	private static TopicSubscriber commandsSubscriber = null;
	
	private static String clusterCommandsTopicName = "clusterCommands";
	
	// Holds all the active publishers in the cluster
	private static HashMap<StreamID,TopicPublisher> publishersMap = null;
	
	// Holds all the active subscribers in the cluster
	private static HashMap<String,TopicSubscriber> subscribersMap = null;
	
	private static OutgoingObjectMessage command = null;
	
	public PubSub (SR sr, SRFactory srFactory, HaRegistryCacheService haRegistryCacheService, HAPolicyWatchDog haPolicyWatchDog, DBService dbservice) throws IllegalConfigException, SRException {
		 
		String servername = haPolicyWatchDog.getLocalContainerName();	
		
		// Create the publisher
		Properties pubProps = new Properties ();
		// The publisher sends heartbeats every 15 to 60 seconds, so subscribers can notice when it
		// goes away.
		pubProps.setProperty("sr.topic.publisher.HeartbeatMinIntervalMillis", "15000");
		pubProps.setProperty("sr.topic.publisher.HeartbeatMaxIntervalMillis", "60000");
		// Ordered, ack-based delivery means commands arrive in the order sent. Acks come back as
		// PUB_MESSAGE_ACK events.
		pubProps.setProperty("sr.topic.publisher.ReliabilityMode", ReliabilityMode.RELIABLE_ORDERED_ACK_BASED.toString());
		// A late-joining subscriber gets only the last published command.
		pubProps.setProperty("sr.topic.publisher.LateJoinHistorySize", "1");
	
		TopicPublisherConfig config = (TopicPublisherConfigImpl) srFactory.createTopicPublisherConfig(pubProps);
		
		//create the topic
		commandsTopic = sr.createTopic(clusterCommandsTopicName, null);
		
		//create and start the handler of publisher/subscriber messages and events
		HandlePubSubMsgsAndEvents handlePubSubMsgsAndEvents = new HandlePubSubMsgsAndEvents(haRegistryCacheService, haPolicyWatchDog, dbservice);
		// The handler is started before any publisher or subscriber exists, so it is already
		// running when their first events arrive.
		handlePubSubMsgsAndEvents.start();
		
		//Publisher event listener and Subscriber event listener (all inclusive)
		//a single instance of PublisherSubscriberListener serves both
		
		TopicPublisherEventListener publisherEventListener;
		TopicSubscriberEventListener subscriberEventListener;
		
		// A single instance serves as both the publisher event listener and the subscriber event
		// listener, so both kinds of event reach the same handler.
		PublisherSubscriberListener pubSubEventsListener = new PublisherSubscriberListener();
		publisherEventListener = pubSubEventsListener; //this is the instance holding logic for this listener
		subscriberEventListener = pubSubEventsListener;//this is the instance holding logic for this listener
		
		commandsPublisher = sr.createTopicPublisher(config, publisherEventListener, commandsTopic);
		
		//create the commands publisher map
		publishersMap = new HashMap<StreamID, TopicPublisher>();
				
		// put the commands publisher in the map
		publishersMap.put(commandsPublisher.getStreamID(),commandsPublisher);
		
		//create the subscriber
		Properties subProps = new Properties ();
		// The subscriber acks after every single message.
		subProps.setProperty("sr.topic.subscriber.AckThresholdNumMessages", "1");
		
		TopicSubscriberConfig subConfig = srFactory.createTopicSubscriberConfig(subProps);
		
		//create the message listener
		MessageListener messageListener;
		SubscriberMessageListener subscriberMessageListener = new SubscriberMessageListener();
		messageListener = subscriberMessageListener; //instance handling the received messages
		
		// The subscriber listens on the same topic this container publishes to, so it may receive
		// its own commands as well.
		commandsSubscriber = sr.createTopicSubscriber(subConfig, subscriberEventListener, messageListener, commandsTopic);
		
		//create the subscriber map
		subscribersMap = new HashMap<String, TopicSubscriber>();
		
		// The key is the server name followed by the topic in parentheses, e.g.
		// "node1(clusterCommands)".
		subscribersMap.put(servername + "(" + clusterCommandsTopicName + ")",commandsSubscriber);
		
		// One outgoing message object is created here and shared by every caller of
		// getCommandObject.
		command = sr.createOutgoingObjectMessage();
		
	
	}
	
	/**
	 * Returns null until a PubSub has been constructed. The live map is returned, so callers'
	 * changes are seen by everyone.
	 */
	public static HashMap<StreamID,TopicPublisher> getPublishersMap () {
		
		return publishersMap;
	}
	
	/**
	 * Returns null until a PubSub has been constructed. Keys use the form "server(topic)".
	 */
	public static HashMap<String,TopicSubscriber> getSubscribersMap () {
		
		return subscribersMap;
	}
	
	public OutgoingObjectMessage getCommandObject () {
		
		return command;
		
	}
	
	public TopicPublisher getCommandsPublisher () {
		
		return commandsPublisher;
	
	}
}
