package com.ibm.sr;

/** Stand-in for the SR library's ErrorCode of a failed direct stream message. */
public enum ErrorCode {
	RECEIVER_FAILURE, RECEIVER_NOT_IN_VIEW
}
