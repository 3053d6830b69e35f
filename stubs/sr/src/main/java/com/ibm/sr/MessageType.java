package com.ibm.sr;

/** Stand-in for the SR library's MessageType (the second name is spelled as the callers use it). */
public enum MessageType {
	OBJECT_MESSAGE, BYTE_MESSGE
}
