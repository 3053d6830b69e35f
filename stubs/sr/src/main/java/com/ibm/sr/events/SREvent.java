package com.ibm.sr.events;

/** Stand-in for the SR library's SREvent: every SR event has a type. */
public interface SREvent {

	EventType getType();
}
