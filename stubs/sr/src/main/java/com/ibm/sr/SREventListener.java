package com.ibm.sr;

import com.ibm.sr.events.SREvent;

/** Stand-in for the SR library's SREventListener (events of the SR itself). */
public interface SREventListener {

	void onEvent(SREvent event);
}
