package com.ibm.lwi.security.impl;

import com.ibm.lwi.security.interfaces.IGroupInfo;

/**
 * A group read from a user registry; what is not set is null.
 */
public class GroupInfoImpl implements IGroupInfo {

	private String description;
	private String registeredName;

	/**
	 * No unique identifier or scope is kept. Both always return null.
	 */
	public String getUniqueIdentifier() {
		return null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRegisteredName() {
		return registeredName;
	}

	public void setRegisteredName(String registeredName) {
		this.registeredName = registeredName;
	}

	public String getScope() {
		return null;
	}
}
