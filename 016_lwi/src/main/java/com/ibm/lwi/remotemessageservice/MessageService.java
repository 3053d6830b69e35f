package com.ibm.lwi.remotemessageservice;

public interface MessageService {	
	/**
	 * Fully qualified interface name, so it follows any rename or package move.
	 */
	public final static String NAME = MessageService.class.getName();
	
	/**
	 * entry point for message processing
	 * @param message properly formatted/self-identifying
	 */
	public String processMessage(Message message);

	/**
	 * entry point for message processing
	 * @param messageString string formatted in the following way: command|bundleName|version
	 */
	public String processMessage(String messageString);

	/**
	 * entry point for message processing
	 * @param commandType type of command string
	 * @param bundleName name of bundle
	 * @param bundleVersion version of bundle
	 */
	public String processMessage(String commandType, String bundleName, String bundleVersion);
}
