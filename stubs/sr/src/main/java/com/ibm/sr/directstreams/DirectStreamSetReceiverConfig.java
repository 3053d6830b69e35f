package com.ibm.sr.directstreams;

/** Stand-in for the SR library's DirectStreamSetReceiverConfig (no setting is read by this SR). */
public interface DirectStreamSetReceiverConfig {
}
