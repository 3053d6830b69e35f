package com.ibm.ws.channel.framework.impl;

import com.ibm.websphere.channel.framework.FlowType;
import com.ibm.wsspi.channel.framework.ChannelFramework;
import com.ibm.wsspi.channel.framework.VirtualConnectionFactory;
import com.ibm.wsspi.channel.framework.exception.ChainException;
import com.ibm.wsspi.channel.framework.exception.ChainGroupException;
import com.ibm.wsspi.channel.framework.exception.ChannelException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the channel framework implementation: keeps the channels and the chains with their
 * states (defined, initialized, started, stopped) and refuses what the framework refuses: a second
 * channel or chain of a name, a chain over unknown channels, removing a channel a chain uses, using a
 * destroyed framework. No bytes move through it: the SR stand-in opens its TCP port through JGroups.
 */
public class ChannelFrameworkImpl implements ChannelFramework {

	enum State {
		DEFINED, INITIALIZED, STARTED, STOPPED
	}

	private final Map<String, Class<?>> channels = new LinkedHashMap<String, Class<?>>();
	private final Map<String, String[]> chains = new LinkedHashMap<String, String[]>();
	private final Map<String, FlowType> flows = new LinkedHashMap<String, FlowType>();
	private final Map<String, State> states = new LinkedHashMap<String, State>();
	private boolean destroyed;

	public ChannelFrameworkImpl(Config config) {
	}

	public synchronized void addChannel(String name, Class<?> factory, Map<Object, Object> properties, int weight) throws ChannelException {
		if (destroyed || channels.containsKey(name)) {
			throw new ChannelException("Cannot add channel " + name);
		}
		channels.put(name, factory);
	}

	public synchronized void addChain(String name, FlowType flow, String[] chainChannels) throws ChainException {
		if (destroyed || chains.containsKey(name) || !channels.keySet().containsAll(Arrays.asList(chainChannels))) {
			throw new ChainException("Cannot add chain " + name + " over " + Arrays.toString(chainChannels));
		}
		chains.put(name, chainChannels.clone());
		flows.put(name, flow);
		states.put(name, State.DEFINED);
	}

	public synchronized void initChain(String name) throws ChannelException, ChainException {
		if (state(name) == State.DEFINED) {
			states.put(name, State.INITIALIZED);
		}
	}

	public synchronized void startChain(String name) throws ChannelException, ChainException {
		state(name);
		states.put(name, State.STARTED);
	}

	public synchronized void stopChain(String name, long millisToWait) throws ChannelException, ChainException {
		if (state(name) == State.STARTED) {
			states.put(name, State.STOPPED);
		}
	}

	public synchronized void destroyChain(String name) throws ChannelException, ChainException {
		if (state(name) == State.STARTED) {
			throw new ChainException("Chain " + name + " is running");
		}
		chains.remove(name);
		flows.remove(name);
		states.remove(name);
	}

	public synchronized void removeChannel(String name) throws ChannelException, ChainException {
		for (Map.Entry<String, String[]> chain : chains.entrySet()) {
			if (Arrays.asList(chain.getValue()).contains(name)) {
				throw new ChannelException("Channel " + name + " is used by chain " + chain.getKey());
			}
		}
		if (channels.remove(name) == null) {
			throw new ChannelException("Unknown channel " + name);
		}
	}

	public synchronized VirtualConnectionFactory getOutboundVCFactory(final String chain) throws ChannelException, ChainException {
		state(chain);
		if (flows.get(chain) != FlowType.OUTBOUND) {
			throw new ChainException("Chain " + chain + " is not outbound");
		}
		return new VirtualConnectionFactory() {
			public String getName() {
				return chain;
			}
		};
	}

	public synchronized void clear() throws ChainGroupException {
		clear0();
	}

	public synchronized void destroy() throws ChannelException {
		clear0();
		destroyed = true;
	}

	private void clear0() {
		chains.clear();
		flows.clear();
		states.clear();
		channels.clear();
	}

	private State state(String chain) throws ChainException {
		State s = states.get(chain);
		if (destroyed || s == null) {
			throw new ChainException("Unknown chain " + chain);
		}
		return s;
	}
}
