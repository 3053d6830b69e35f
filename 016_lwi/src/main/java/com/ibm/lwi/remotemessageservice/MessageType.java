/*
 * Defines the START and STOP commands and parses their exact, case-sensitive names.
 */
package com.ibm.lwi.remotemessageservice;

public enum MessageType {START, STOP;
	public static MessageType toMessageType(String str){
		for (MessageType type : MessageType.values()) {
			if (type.toString().equals(str)) {
				return type;
			}
		}
		// Null or unknown text gives null, which the Message constructors reject.
		return null;	
	}
}
