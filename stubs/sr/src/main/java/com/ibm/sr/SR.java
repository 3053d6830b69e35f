package com.ibm.sr;

import com.ibm.pulsar.trace.TraceBuffer;
import com.ibm.pulsar.trace.TraceComponent;
import com.ibm.pulsar.trace.Tracer;
import com.ibm.sr.config.MembershipServiceConfig;
import com.ibm.sr.config.SRConfig;
import com.ibm.sr.directstreams.DirectStreamSetReceiver;
import com.ibm.sr.directstreams.DirectStreamSetReceiverConfig;
import com.ibm.sr.directstreams.DirectStreamSetReceiverEventListener;
import com.ibm.sr.directstreams.DirectStreamTransmitter;
import com.ibm.sr.directstreams.DirectStreamTransmitterConfig;
import com.ibm.sr.directstreams.DirectStreamTransmitterEvent;
import com.ibm.sr.directstreams.DirectStreamTransmitterEventListener;
import com.ibm.sr.events.ChangeOfMetadata;
import com.ibm.sr.events.EventType;
import com.ibm.sr.events.MembershipEvent;
import com.ibm.sr.events.NodeJoined;
import com.ibm.sr.events.NodeLeft;
import com.ibm.sr.events.ViewChange;
import com.ibm.sr.exceptions.IllegalParameterException;
import com.ibm.sr.exceptions.NetworkingInitException;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.pubsub.Topic;
import com.ibm.sr.pubsub.TopicPublisher;
import com.ibm.sr.pubsub.TopicPublisherConfig;
import com.ibm.sr.pubsub.TopicPublisherEventListener;
import com.ibm.sr.pubsub.TopicSubscriber;
import com.ibm.sr.pubsub.TopicSubscriberConfig;
import com.ibm.sr.pubsub.TopicSubscriberEventListener;
import com.ibm.sr.streams.IncomingStreamFilter;
import com.ibm.sr.streams.StreamFilteringInfo;
import com.ibm.sr.streams.StreamID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.jgroups.protocols.FD_ALL;
import org.jgroups.protocols.FRAG2;
import org.jgroups.protocols.MERGE3;
import org.jgroups.protocols.TCP;
import org.jgroups.protocols.TCPPING;
import org.jgroups.protocols.UNICAST3;
import org.jgroups.protocols.VERIFY_SUSPECT;
import org.jgroups.protocols.pbcast.GMS;
import org.jgroups.protocols.pbcast.NAKACK2;
import org.jgroups.protocols.pbcast.STABLE;
import org.jgroups.util.NameCache;

/**
 * Stand-in for the SR group-communication engine, handing on to JGroups: one channel per SR, named
 * sr.NodeName, on the bus sr.BusName, over TCP on sr.comm.NetworkInterface:sr.comm.TCPReceiverPort,
 * with the bootstrap set (through the AddressResolver) as the initial members. The attribute set of a
 * node travels in META messages, topic messages in PUB messages to every node (the publisher's own
 * too), direct stream messages in DATA messages that the receiving node answers with an ACK. All
 * listener callbacks run in order on one event thread, never on the caller's.
 */
public class SR {

	private static final byte META = 1, PUB = 2, DATA = 3, ACK = 4;
	private static final TraceComponent TC = Tracer.register(SR.class, "SR", "Main", null);

	private final String name;
	private final JChannel channel;
	private final ExecutorService events;
	private final Interest interest;
	private volatile String[] attributes = new String[0];
	private final Map<Address, String[]> metadata = new ConcurrentHashMap<Address, String[]>();
	private volatile List<Address> members = Collections.emptyList();
	/** the view the listeners know; read and written on the event thread only */
	private List<Address> delivered = Collections.emptyList();
	private MembershipListener membershipListener;
	private volatile Receiver receiver;
	private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();
	private final Map<Long, Pending> pending = new ConcurrentHashMap<Long, Pending>();
	private final AtomicLong ids = new AtomicLong();

	SR(SRConfig config, AddressResolver resolver, LinkedHashSet<String> bootstrap) throws SRException {
		Properties p = config.getProperties();
		name = p.getProperty("sr.NodeName");
		interest = new Interest(p.getProperty("sr.BusName"));
		events = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "SR events " + name);
			t.setDaemon(true);
			return t;
		});
		JChannel ch = null;
		try {
			List<InetSocketAddress> hosts = new ArrayList<InetSocketAddress>();
			for (String node : bootstrap) {
				SRAddress a = resolver.getSRAddress(node);
				if (a != null) {
					hosts.add(new InetSocketAddress(a.getAddress(), a.getPort()));
				}
			}
			TCP tcp = new TCP();
			tcp.setBindAddress(InetAddress.getByName(p.getProperty("sr.comm.NetworkInterface")));
			tcp.setBindPort(Integer.parseInt(p.getProperty("sr.comm.TCPReceiverPort")));
			tcp.setPortRange(0);
			tcp.setSockConnTimeout(Integer.parseInt(p.getProperty("sr.comm.ConnectTimeoutMillis", "5000")));
			tcp.setValue("enable_diagnostics", false);
			TCPPING ping = new TCPPING();
			ping.setInitialHosts(hosts);
			ping.setPortRange(0);
			long beat = Long.parseLong(p.getProperty("sr.comm.HeartbeatIntervalMillis", "5000"));
			FD_ALL fd = new FD_ALL();
			fd.setInterval(beat);
			fd.setTimeout(beat * Integer.parseInt(p.getProperty("sr.comm.HeartbeatNumCanMiss", "6")));
			GMS gms = new GMS();
			gms.setJoinTimeout(2000);
			gms.setPrintLocalAddress(false);
			ch = new JChannel(tcp, ping, new MERGE3(), fd, new VERIFY_SUSPECT(), new NAKACK2(), new UNICAST3(), new STABLE(), gms,
					new FRAG2());
			ch.name(name);
			ch.setReceiver(new ReceiverAdapter() {
				@Override
				public void viewAccepted(View view) {
					onView(view.getMembers());
				}

				@Override
				public void receive(Message msg) {
					onMessage(msg);
				}
			});
			channel = ch;
			ch.connect(interest.toString());
		} catch (Exception e) {
			if (ch != null) {
				ch.close();
			}
			events.shutdown();
			throw new NetworkingInitException("Cannot join bus " + interest + " as " + name + ": " + e, e);
		}
	}

	public void close() throws SRException {
		channel.close();
		events.shutdown();
	}

	public void setAttributeSet(String[] attributeSet) throws IllegalParameterException {
		if (attributeSet == null) {
			throw new IllegalParameterException("The attribute set is null");
		}
		attributes = attributeSet.clone();
		sendOrTrace(null, META, (Object) attributes);
	}

	public MembershipService createMembershipService(MembershipServiceConfig config, final MembershipListener listener) throws SRException {
		events.execute(() -> {
			membershipListener = listener;
			// the view carries every member's attribute set: wait a little for those still on the way
			List<Address> others = new ArrayList<Address>(delivered);
			others.remove(channel.getAddress());
			for (int i = 0; i < 100 && !metadata.keySet().containsAll(others); i++) {
				pause(50);
			}
			Map<NodeId, Metadata> view = new LinkedHashMap<NodeId, Metadata>();
			for (Address a : delivered) {
				view.put(id(a), new Metadata(metadataOf(a)));
			}
			fire(new ViewChange(view));
		});
		return new MembershipService() {
		};
	}

	public DirectStreamSetReceiver createDirectStreamSetReceiver(DirectStreamSetReceiverConfig config, IncomingStreamFilter filter,
			MessageListener listener, DirectStreamSetReceiverEventListener eventListener) throws SRException {
		final Receiver r = new Receiver(filter, listener);
		receiver = r;
		return () -> {
			if (receiver == r) {
				receiver = null;
			}
		};
	}

	public DirectStreamTransmitter createDirectStreamTransmitter(String target, byte[] tag, DirectStreamTransmitterConfig config,
			DirectStreamTransmitterEventListener listener) throws SRException {
		Address to = null;
		for (Address a : members) {
			if (target.equals(NameCache.get(a))) {
				to = a;
			}
		}
		if (to == null) {
			throw new SRException("Node " + target + " is not in the view of " + name);
		}
		return new Transmitter(to, tag, listener);
	}

	public OutgoingBytesMessage createOutgoingBytesMessage() throws SRException {
		return new OutgoingBytesMessage();
	}

	public OutgoingObjectMessage createOutgoingObjectMessage() throws SRException {
		return new OutgoingObjectMessage();
	}

	public Topic createTopic(String topicName, Properties properties) throws SRException {
		return new Topic(topicName);
	}

	public TopicPublisher createTopicPublisher(TopicPublisherConfig config, TopicPublisherEventListener listener, final Topic topic)
			throws SRException {
		final StreamID id = new StreamID(name + "/" + topic.getTopicName() + "/" + ids.getAndIncrement());
		return new TopicPublisher() {
			private volatile boolean closed;

			public StreamID getStreamID() {
				return id;
			}

			public void publishMessage(OutgoingObjectMessage message) throws SRException {
				if (closed) {
					throw new SRException("Publisher " + id + " is closed");
				}
				try {
					send(null, PUB, topic.getTopicName(), message.bytes());
				} catch (IOException e) {
					throw new SRException("Cannot publish on " + topic.getTopicName() + ": " + e, e);
				}
			}

			public void close() {
				closed = true;
			}
		};
	}

	public TopicSubscriber createTopicSubscriber(TopicSubscriberConfig config, TopicSubscriberEventListener eventListener,
			MessageListener listener, Topic topic) throws SRException {
		final Subscriber s = new Subscriber(topic.getTopicName(), listener);
		subscribers.add(s);
		return () -> subscribers.remove(s);
	}

	// ---- JGroups side (JGroups threads) ----

	private void onView(List<Address> now) {
		List<Address> before = members;
		members = now;
		for (Address a : now) {
			if (!before.contains(a) && !a.equals(channel.getAddress())) {
				// a newcomer learns this node's attribute set
				sendOrTrace(a, META, (Object) attributes);
			}
		}
		events.execute(() -> deliverView(now));
	}

	private void onMessage(Message msg) {
		final Address src = msg.getSrc();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(msg.getRawBuffer(), msg.getOffset(), msg.getLength()));
			switch (in.readByte()) {
			case META:
				final String[] set = new String[in.readInt()];
				for (int i = 0; i < set.length; i++) {
					set[i] = in.readUTF();
				}
				if (!src.equals(channel.getAddress())) {
					metadata.put(src, set);
					events.execute(() -> changeMetadata(src, set));
				}
				break;
			case PUB:
				final String topic = in.readUTF();
				final byte[] object = bytes(in);
				events.execute(() -> publish(src, topic, object));
				break;
			case DATA:
				final long id = in.readLong();
				final byte[] tag = bytes(in);
				final byte[] body = bytes(in);
				events.execute(() -> receive(src, id, tag, body));
				break;
			case ACK:
				final long acked = in.readLong();
				final String error = in.readBoolean() ? null : in.readUTF();
				events.execute(() -> acknowledge(acked, error));
				break;
			default:
			}
		} catch (IOException e) {
			trace("badMessage", e);
		}
	}

	private void sendOrTrace(Address to, byte kind, Object... fields) {
		try {
			send(to, kind, fields);
		} catch (SRException e) {
			trace("send", e);
		}
	}

	private void send(Address to, byte kind, Object... fields) throws SRException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(kind);
			for (Object f : fields) {
				if (f instanceof String[]) {
					out.writeInt(((String[]) f).length);
					for (String s : (String[]) f) {
						out.writeUTF(s);
					}
				} else if (f instanceof byte[]) {
					out.writeInt(((byte[]) f).length);
					out.write((byte[]) f);
				} else if (f instanceof Long) {
					out.writeLong((Long) f);
				} else if (f instanceof Boolean) {
					out.writeBoolean((Boolean) f);
				} else {
					out.writeUTF((String) f);
				}
			}
			channel.send(new Message(to, bytes.toByteArray()));
		} catch (Exception e) {
			throw new SRException("SR " + name + " cannot send: " + e, e);
		}
	}

	private static byte[] bytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	// ---- event thread ----

	private void deliverView(List<Address> now) {
		List<Address> before = delivered;
		delivered = now;
		trace("view", now);
		for (Address a : before) {
			if (!now.contains(a)) {
				metadata.remove(a);
				failPending(a);
				fire(new NodeLeft(id(a)));
			}
		}
		for (Address a : now) {
			if (!before.contains(a) && !a.equals(channel.getAddress())) {
				fire(new NodeJoined(id(a), new Metadata(metadataOf(a))));
			}
		}
	}

	private void changeMetadata(Address src, String[] set) {
		trace("metadata", id(src));
		if (delivered.contains(src)) {
			fire(new ChangeOfMetadata(id(src), interest, new Metadata(set)));
		}
	}

	private void publish(Address src, String topic, byte[] object) {
		trace("message", topic);
		for (Subscriber s : subscribers) {
			if (s.topic.equals(topic)) {
				try {
					s.listener.onMessage(new IncomingObjectMessage(id(src), object, s.listener.getClass().getClassLoader()));
				} catch (RuntimeException e) {
					trace("subscriber", e);
				}
			}
		}
	}

	private void receive(Address src, long id, final byte[] tag, byte[] body) {
		trace("stream", id(src));
		Receiver r = receiver;
		String error = null;
		final NodeId source = id(src);
		final StreamID stream = new StreamID(source + "/" + id);
		try {
			if (r == null) {
				error = "No stream receiver on " + name;
			} else if (!r.filter.accept(new StreamFilteringInfo() {
				public StreamID getStreamID() {
					return stream;
				}

				public NodeId getSource() {
					return source;
				}

				public byte[] getStreamTag() {
					return tag.clone();
				}
			})) {
				error = "Stream rejected by " + name;
			} else {
				r.listener.onMessage(new IncomingBytesMessage(source, body));
			}
		} catch (RuntimeException e) {
			error = e.toString();
		}
		if (error == null) {
			sendOrTrace(src, ACK, id, true);
		} else {
			sendOrTrace(src, ACK, id, false, error);
		}
	}

	private void acknowledge(long id, String error) {
		Pending p = pending.remove(id);
		if (p != null) {
			if (error == null) {
				p.ack.onSuccess(id);
			} else {
				p.ack.onFailure(id, ErrorCode.RECEIVER_FAILURE, error);
			}
		}
	}

	private void failPending(Address gone) {
		for (Iterator<Map.Entry<Long, Pending>> i = pending.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Long, Pending> e = i.next();
			if (e.getValue().to.equals(gone)) {
				i.remove();
				e.getValue().events.onEvent(new DirectStreamTransmitterEvent(EventType.STREAM_T_RECEIVER_NOT_IN_VIEW));
				e.getValue().ack.onFailure(e.getKey(), ErrorCode.RECEIVER_NOT_IN_VIEW, "Node " + NameCache.get(gone) + " left");
			}
		}
	}

	private void fire(MembershipEvent event) {
		if (membershipListener != null) {
			membershipListener.onMembershipEvent(event);
		}
	}

	private String[] metadataOf(Address a) {
		String[] set = a.equals(channel.getAddress()) ? attributes : metadata.get(a);
		return set == null ? new String[0] : set;
	}

	private static NodeId id(Address a) {
		String n = NameCache.get(a);
		return new NodeId(n == null ? a.toString() : n);
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void trace(String what, Object detail) {
		if (TC.isEventEnabled()) {
			TraceBuffer.event(TC, name, what, String.valueOf(detail)).invoke();
		}
	}

	private static final class Receiver {
		final IncomingStreamFilter filter;
		final MessageListener listener;

		Receiver(IncomingStreamFilter filter, MessageListener listener) {
			this.filter = filter;
			this.listener = listener;
		}
	}

	private static final class Subscriber {
		final String topic;
		final MessageListener listener;

		Subscriber(String topic, MessageListener listener) {
			this.topic = topic;
			this.listener = listener;
		}
	}

	private static final class Pending {
		final Address to;
		final DirectStreamTransmitterEventListener events;
		final DirectStreamsAsyncCompletionListener<Long, Long> ack;

		Pending(Address to, DirectStreamTransmitterEventListener events, DirectStreamsAsyncCompletionListener<Long, Long> ack) {
			this.to = to;
			this.events = events;
			this.ack = ack;
		}
	}

	private final class Transmitter implements DirectStreamTransmitter {
		private final Address to;
		private final byte[] tag;
		private final DirectStreamTransmitterEventListener listener;
		private volatile boolean closed;

		Transmitter(Address to, byte[] tag, DirectStreamTransmitterEventListener listener) {
			this.to = to;
			this.tag = tag;
			this.listener = listener;
		}

		public long submitMessage(OutgoingBytesMessage message, DirectStreamsAsyncCompletionListener<Long, Long> ack) throws SRException {
			if (closed) {
				throw new SRException("Transmitter to " + NameCache.get(to) + " is closed");
			}
			long id = ids.getAndIncrement();
			pending.put(id, new Pending(to, listener, ack));
			try {
				send(to, DATA, id, tag, message.bytes());
			} catch (SRException e) {
				pending.remove(id);
				throw e;
			}
			return id;
		}

		public void close(long timeoutMillis) {
			closed = true;
		}
	}
}
