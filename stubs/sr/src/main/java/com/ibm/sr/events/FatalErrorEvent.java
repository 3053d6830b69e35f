package com.ibm.sr.events;

/** Stand-in for the SR library's FatalErrorEvent (this SR raises none: JGroups failures come back as exceptions). */
public interface FatalErrorEvent extends SREvent {

	Throwable getCause();
}
