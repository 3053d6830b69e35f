/*
 * Serializable holder of a cluster command name and its optional string parameters, which the
 * pub/sub handler thread interprets separately for each command.
 */
package com.ibm.lwi.pubsub;

import java.io.Serializable;

public class ClusterCommand implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum CommandName {
		WAKEUP_PWD, SHUTDOWN_CLUSTER, START_SR_LOG, STOP_SR_LOG, CLEAR_DB
	};

	CommandName command;
	/**
	 * Layout depends on the command: shutdown commands read element 0 as a container name, and log
	 * commands read element 0 as the target container, empty for all, and element 1 as an optional
	 * argument.
	 */
	String[] parameters;

	public ClusterCommand(CommandName command, String[] params) {
		this.command = command;
		this.parameters = params;
	}

	/**
	 * Parameters stay null, so this form suits only commands whose handler ignores them, such as
	 * WAKEUP_PWD.
	 */
	public ClusterCommand(CommandName command) {
		this.command = command;
		this.parameters = null;
	}

	/**
	 * @return the command
	 */
	public CommandName getCommand() {
		return command;
	}

	/**
	 * @param command
	 *            the command to set
	 */
	public void setCommand(CommandName command) {
		this.command = command;
	}

	/**
	 * @return the parameters
	 */
	public String[] getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}
}
