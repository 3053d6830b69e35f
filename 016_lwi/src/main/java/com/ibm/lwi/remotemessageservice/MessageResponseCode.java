/*
 * Enumerates the seven possible message outcomes, including success, pending and bundle-state
 * errors.
 */
package com.ibm.lwi.remotemessageservice;

public enum MessageResponseCode {
	SUCCESS,
	FAILURE,
	PENDING,
	BUNDLE_ALREADY_RUNNING,
	BUNDLE_ALREADY_STOPPED,
	BUNDLE_DOES_NOT_EXIST,
	ILLEGAL_COMMAND_ARGUMENT
}
