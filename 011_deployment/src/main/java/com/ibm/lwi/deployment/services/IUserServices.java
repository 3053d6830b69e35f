package com.ibm.lwi.deployment.services;

/**
 * User Services Interface: locks, unlocks and resets admin users and lists the locked ones.
 * A rejected user name gives an IllegalArgumentException.
 */
public interface IUserServices {

	public void lockUser(String username);
	public void unlockUser(String username);
	public void resetFailedCount(String username);
	public String[] getLockedUsers();
}
