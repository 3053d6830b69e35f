package com.ibm.sr.directstreams;

import com.ibm.sr.events.SREvent;

/** Stand-in for the SR library's DirectStreamSetReceiverEvent (this SR raises none). */
public interface DirectStreamSetReceiverEvent extends SREvent {
}
