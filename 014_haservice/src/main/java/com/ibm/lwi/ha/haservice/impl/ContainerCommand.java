package com.ibm.lwi.ha.haservice.impl;

/**
 * Enum that is used to indicate which command the user wants to use
 * to manage the remote container. either stop or start it
 *
 * @see ClusterImpl
 */
public enum ContainerCommand {
	/**
	 * START maps to ManageContainersService.startContainer, STOP to stopContainer.
	 */
	START,
	STOP;

}
