package com.ibm.rmm.ptl.tchan.receiver;

/** Stand-in for the SR transport's unicast channel factory class, loaded by name when a channel is added. */
public class RumChannelFactory {
}
