package com.ibm.sr.config;

/** Stand-in for the SR library's ReliabilityMode of a topic publisher (JGroups delivers reliably and in order). */
public enum ReliabilityMode {
	RELIABLE_ORDERED_ACK_BASED
}
