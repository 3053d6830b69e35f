package com.ibm.sr.events;

/** Stand-in for the SR library's ConnectivityLevel of a node. */
public enum ConnectivityLevel {
	NO_CONNECTIVITY, HIGH_CONNECTIVITY
}
