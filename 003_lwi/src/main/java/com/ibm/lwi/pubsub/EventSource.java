/*
 * Tells the handler thread which kind of entry a queued event holds.
 */
package com.ibm.lwi.pubsub;

enum EventSource {
	PUBLISHER, SUBSCRIBER, MESSAGE
}

;
