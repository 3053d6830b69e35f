package com.ibm.sr;

import com.ibm.sr.config.MembershipServiceConfig;
import com.ibm.sr.config.ReliabilityMode;
import com.ibm.sr.config.SRConfig;
import com.ibm.sr.directstreams.DirectStreamSetReceiverConfig;
import com.ibm.sr.directstreams.DirectStreamTransmitterConfig;
import com.ibm.sr.exceptions.IllegalConfigException;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.impl.transport.pubsub.TopicPublisherConfigImpl;
import com.ibm.sr.pubsub.TopicPublisherConfig;
import com.ibm.sr.pubsub.TopicSubscriberConfig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * Stand-in for the SR library's SRFactory: checks the configurations and builds an SR, which joins its
 * bus over JGroups (see SR). The channel-framework arguments of createSRConfig are accepted and not
 * used: JGroups opens the TCP receiver port itself.
 */
public class SRFactory {

	private static final SRFactory INSTANCE = new SRFactory();

	private SRFactory() {
	}

	public static SRFactory getInstance() {
		return INSTANCE;
	}

	public static float getSRVersion() {
		return 1.0f;
	}

	public SRConfig createSRConfig(Properties properties) throws IllegalConfigException {
		for (String key : new String[] { "sr.NodeName", "sr.BusName", "sr.comm.NetworkInterface", "sr.comm.TCPReceiverPort" }) {
			if (properties.getProperty(key) == null) {
				throw new IllegalConfigException("Missing SR property " + key);
			}
		}
		try {
			Integer.parseInt(properties.getProperty("sr.comm.TCPReceiverPort"));
		} catch (NumberFormatException e) {
			throw new IllegalConfigException("Illegal sr.comm.TCPReceiverPort", e);
		}
		return new SRConfig(properties);
	}

	public SRConfig createSRConfig(Properties properties, Properties rmmProperties, HashMap<String, Object> rmmHash)
			throws IllegalConfigException {
		return createSRConfig(properties);
	}

	public SR createSR(SRConfig config, SREventListener listener, AddressResolver resolver, LinkedHashSet<String> bootstrap)
			throws SRException {
		return new SR(config, resolver, bootstrap);
	}

	public MembershipServiceConfig createMembershipServiceConfig(Properties properties) throws SRException {
		return new MembershipServiceConfig() {
		};
	}

	public DirectStreamSetReceiverConfig createDirectStreamSetReceiverConfig(Properties properties) throws SRException {
		return new DirectStreamSetReceiverConfig() {
		};
	}

	public DirectStreamTransmitterConfig createDirectStreamTransmitterConfig(Properties properties) throws SRException {
		check(DirectStreamTransmitterConfig.TransmitterType.class, properties, "sr.directstreams.type");
		return new DirectStreamTransmitterConfig() {
		};
	}

	public TopicPublisherConfig createTopicPublisherConfig(Properties properties) throws SRException {
		check(ReliabilityMode.class, properties, "sr.topic.publisher.ReliabilityMode");
		return new TopicPublisherConfigImpl();
	}

	public TopicSubscriberConfig createTopicSubscriberConfig(Properties properties) throws SRException {
		return new TopicSubscriberConfig() {
		};
	}

	/** The only mode of each kind this SR has is accepted */
	private static <E extends Enum<E>> void check(Class<E> modes, Properties properties, String key) throws IllegalConfigException {
		String value = properties.getProperty(key);
		try {
			if (value != null) {
				Enum.valueOf(modes, value);
			}
		} catch (IllegalArgumentException e) {
			throw new IllegalConfigException("Unsupported " + key + ": " + value, e);
		}
	}
}
