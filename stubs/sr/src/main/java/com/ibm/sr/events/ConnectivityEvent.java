package com.ibm.sr.events;

/** Stand-in for the SR library's ConnectivityEvent (this SR raises none: JGroups joins or fails at once). */
public interface ConnectivityEvent extends SREvent {

	ConnectivityLevel getConnectivityLevel();
}
