package com.ibm.ws.tcp.channel.impl;

/** Stand-in for the channel framework's TCP channel factory class, named when a channel is added. */
public class TCPChannelFactory {
}
