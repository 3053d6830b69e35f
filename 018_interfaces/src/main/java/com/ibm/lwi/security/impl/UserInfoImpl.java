/*
 * Holds a registry user as four settable strings: full name, email, registered name and
 * description. Every other IUserInfo getter returns null whatever is set, so callers must treat
 * the unique identifier, icon, phone numbers and scope as absent.
 */
package com.ibm.lwi.security.impl;

import com.ibm.lwi.security.interfaces.IUserInfo;

import java.awt.Image;

/**
 * A user read from a user registry; what is not set is null.
 */
public class UserInfoImpl implements IUserInfo {

	private String fullName;
	private String email;
	private String registeredName;
	private String description;

	/**
	 * Returns null even when a registered name is set, so the registered name is the only
	 * identifier this object carries.
	 */
	public String getUniqueIdentifier() {
		return null;
	}

	public String getRegisteredName() {
		return registeredName;
	}

	public void setRegisteredName(String registeredName) {
		this.registeredName = registeredName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Image getIcon() {
		return null;
	}

	public String getPhoneNumber() {
		return null;
	}

	public String getMobilePhoneNumber() {
		return null;
	}

	public String getPagerNumber() {
		return null;
	}

	public String getScope() {
		return null;
	}
}
