package com.ibm.wsspi.channel.framework;

import com.ibm.websphere.channel.framework.FlowType;
import com.ibm.wsspi.channel.framework.exception.ChainException;
import com.ibm.wsspi.channel.framework.exception.ChannelException;

import java.util.Map;

/** Stand-in for the channel framework: channels, and chains of channels with their states. */
public interface ChannelFramework {

	void addChannel(String name, Class<?> factory, Map<Object, Object> properties, int weight) throws ChannelException;

	void addChain(String name, FlowType flow, String[] channels) throws ChainException;

	void initChain(String name) throws ChannelException, ChainException;

	void startChain(String name) throws ChannelException, ChainException;

	VirtualConnectionFactory getOutboundVCFactory(String chain) throws ChannelException, ChainException;
}
