/*
 * Funnels pub/sub failure events and cluster commands onto one handler thread. Static methods
 * called from other threads append to a shared list and notify; run takes entries in arrival order
 * under the list's lock, logs and closes failed publishers or subscribers, and turns commands into
 * watchdog wake-ups, shutdowns or SR log control. The constructor must run before commands arrive,
 * since it fills the static watchdog and local container name the handlers read.
 */
package com.ibm.lwi.pubsub;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.hapolicywatchdog.PolicyCheckTimer;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.pubsub.ClusterCommand.CommandName;
import com.ibm.lwi.sr.SrInitializer;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.pubsub.TopicPublisher;
import com.ibm.sr.pubsub.TopicPublisherEvent;
import com.ibm.sr.pubsub.TopicSubscriber;
import com.ibm.sr.pubsub.TopicSubscriberEvent;
import com.ibm.sr.streams.StreamID;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HandlePubSubMsgsAndEvents extends Thread {
	static final Class<HandlePubSubMsgsAndEvents> CLASS = HandlePubSubMsgsAndEvents.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	/**
	 * Static so the static queueing methods and the instance thread share them; each new instance
	 * overwrites them.
	 */
	private static HAPolicyWatchDog _haPolicyWatchDog = null;
	private static String localContainerName = null;

	/**
	 * Unbounded FIFO queue; producers and the consumer all synchronize on the list itself, which
	 * is also the wait/notify monitor.
	 */
	public static LinkedList<MyEvent> newEventList = new LinkedList<MyEvent>();

	public HandlePubSubMsgsAndEvents(HaRegistryCacheService haRegistryCacheService,
			HAPolicyWatchDog haPolicyWatchDog, DBService dbService) {
		_haPolicyWatchDog = haPolicyWatchDog;
		localContainerName = _haPolicyWatchDog.getLocalContainerName();
	}

	public void run() {
		this.setName("HandlePubSubMsgsAndEvents.run()");
		final String method = "HandlePubSubMsgsAndEvents.run()";

		TopicPublisherEvent pubEvent = null;
		TopicSubscriberEvent subEvent = null;
		ClusterCommand command = null;
		// Loops until interrupted while waiting; the lock stays held while each event is handled,
		// so producers block until that finishes.
		while (true) {
			try {
				synchronized (newEventList) {
					// The emptiness test is repeated after every wake-up because wait can return
					// without a notify.
					while (newEventList.isEmpty())
						newEventList.wait();

					if (!newEventList.isEmpty()) {
						MyEvent newEvent = newEventList.poll();

						if (newEvent == null) {
							if (LOGGER.isLoggable(Level.SEVERE))
								LOGGER.logp(Level.SEVERE, CLASS_NAME, method,
										"INTERNAL ERROR: Pub/Sub event arrived but queue is empty. Event ignored!!!");
							continue;
						}

						// Reset for each entry so an earlier command isn't run again; pubEvent and
						// subEvent are not reset, so each holds the most recent event of its kind.
						command = null;
						switch (newEvent.fromWho) {
						case PUBLISHER:
							pubEvent = (TopicPublisherEvent) newEvent.event;
							break;
						case SUBSCRIBER:
							subEvent = (TopicSubscriberEvent) newEvent.event;
							break;
						case MESSAGE:
							command = newEvent.command;
							break;
						}
						// With no command, the switch is on the event type; only message loss,
						// subscriber failure and publisher failure are acted on, and other types
						// pass without effect.
						if (command == null) {
							switch (newEvent.event.getType()) {
							case SUB_UNRECOVERABLE_MESSAGE_LOSS:
								if (LOGGER.isLoggable(Level.SEVERE))
									LOGGER.logp(
											Level.SEVERE,
											CLASS_NAME,
											method,
											"INTERNAL ERROR: Subscriber: "
													+ subEvent.getSubscriber()
													+ "("
													+ subEvent.getTopic() + ")"
													+ ". Message was lost.!!!");
								break;

							case SUB_FAILURE:
								if (LOGGER.isLoggable(Level.SEVERE))
									LOGGER.logp(
											Level.SEVERE,
											CLASS_NAME,
											method,
											"INTERNAL ERROR: Subscriber: "
													+ subEvent.getSubscriber()
													+ "("
													+ subEvent.getTopic() + ")"
													+ " failed. Stopping subscriber!!!");
								closeSubscriber(subEvent);
								break;

							case PUB_FAILURE:
								if (LOGGER.isLoggable(Level.SEVERE))
									LOGGER.logp(Level.SEVERE, CLASS_NAME,
											method,
											"INTERNAL ERROR: Publisher: "
													+ pubEvent.getPublisher()
													+ "(" + pubEvent.getTopic()
													+ ")"
													+ " failed. Stopping publisher!!!");
								closePublisher(pubEvent);
								break;

							}
						} else
							executeClusterCommand(command);

					}
				}
			} catch (InterruptedException e) {
				// Interruption while waiting ends the thread, and any entries still queued are
				// left unprocessed.
				break;
			}
		}
	}

	private void executeClusterCommand(ClusterCommand command) {
		switch (command.getCommand()) {
		case WAKEUP_PWD:
			// Only the active watchdog runs the timer; restartCheck is set under the timer's lock,
			// so even a notify sent while the timer is busy checking makes it skip its next wait.
			if (_haPolicyWatchDog.isActive()) {
				synchronized (PolicyCheckTimer.wakeupToRestartCheck) {
					PolicyCheckTimer.restartCheck = true;
					PolicyCheckTimer.wakeupToRestartCheck.notify();
				}
			}
			break;

		// CLEAR_DB shares the shutdown path: each receiver records the shutdown flag, but only the
		// active one shuts down, naming parameter 0 as the container.
		case CLEAR_DB:
		case SHUTDOWN_CLUSTER:
			_haPolicyWatchDog.setShutdownFlag();
			if (_haPolicyWatchDog.isActive())
				_haPolicyWatchDog.shutDown(command.parameters[0]);
			break;

		case START_SR_LOG:
			handleSRLogCommand(CommandName.START_SR_LOG,
					command.getParameters());
			break;

		case STOP_SR_LOG:
			handleSRLogCommand(CommandName.STOP_SR_LOG,
					command.getParameters());
			break;

		}
	}

	private void handleSRLogCommand(final CommandName commandName,
			final String[] params) {
		// Start and stop differ only in this flag.
		boolean start = (commandName == CommandName.START_SR_LOG);

		// Parameter 0 selects the target: empty means every container, otherwise only the
		// container whose name matches acts; a non-empty parameter 1 is passed on. For example
		// {"", ""} toggles logging everywhere with no argument, and {"c1", "x"} acts only on c1
		// with x.
		if (params[0].length() == 0) { // All containers

			if (params[1].length() > 0) {
				SrInitializer.SRLogControl(start, params[1]);
			} else {
				SrInitializer.SRLogControl(start);
			}
		} else if (params[0].equals(localContainerName))

			if (params[1].length() > 0) {
				SrInitializer.SRLogControl(start, params[1]);
			} else {
				SrInitializer.SRLogControl(start);
			}
	}

	private void closePublisher(TopicPublisherEvent event) {
		final String method = "closePublisher";
		String publisherName = null;

		// Publishers are found by the event's stream id; the name built below serves only the
		// error log.
		HashMap<StreamID, TopicPublisher> pubs_map = PubSub.getPublishersMap();
		TopicPublisher pub = pubs_map.get(event.getStreamID());
		try {
			publisherName = event.getPublisher() + "("
					+ event.getTopic().getTopicName() + ")";
			pub.close();
		} catch (SRException e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method,
						"INTERNAL ERROR: Failed to close publisher: "
								+ publisherName + "\n", e);
		}
		return;
	}

	private void closeSubscriber(TopicSubscriberEvent event) {
		final String method = "closeSubscriber";
		String subscriberName = null;

		// Subscribers are looked up by a key of the form subscriber(topicName), built from the
		// event just as the log message shows it.
		HashMap<String, TopicSubscriber> subs_map = PubSub
				.getSubscribersMap();
		try {
			subscriberName = event.getSubscriber() + "("
					+ event.getTopic().getTopicName() + ")";
			TopicSubscriber sub = subs_map.get(subscriberName);
			sub.close();
		} catch (SRException e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method,
						"INTERNAL ERROR: Failed to close subscriber: "
								+ subscriberName + "\n", e);
		}
		return;
	}

	/*
	 * Queues a publisher event for the handler thread
	 */
	public static void setPublisherEvent(TopicPublisherEvent event) {
		// Each queueing method adds under the list's lock and notifies the waiting handler; the
		// add itself never blocks, so the caller waits only for the lock.
		MyEvent newEvent = new MyEvent(EventSource.PUBLISHER, event);
		synchronized (newEventList) {
			newEventList.add(newEvent);
			newEventList.notify();
		}
		return;
	}

	/*
	 * Queues a subscriber event for the handler thread
	 */
	public static void setSubscriberEvent(TopicSubscriberEvent event) {
		MyEvent newEvent = new MyEvent(EventSource.SUBSCRIBER, event);
		synchronized (newEventList) {
			newEventList.add(newEvent);
			newEventList.notify();
		}
		return;
	}

	/*
	 * Queues a cluster command for the handler thread
	 */
	public static void getCommand(ClusterCommand data) {
		// The MESSAGE tag routes this entry to executeClusterCommand instead of the event-type
		// switch.
		MyEvent newEvent = new MyEvent(EventSource.MESSAGE, data);
		synchronized (newEventList) {
			newEventList.add(newEvent);
			newEventList.notify();
		}
		return;
	}
}
