package com.ibm.lwi.deployment.services;

import java.io.Serializable;

/**
 * One entry of the Rollback journal: a feature action (Rollback.INSTALL_ACTION ... DISABLE_ACTION)
 * recorded under a configuration description.
 */
public class RollbackData implements Serializable {

	/**
	 * Fixed, so journal entries already stored stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String featureId;
	public String version;
	public int action;
	public String description;

	/**
	 * This text is the line listConfig prints for each entry.
	 */
	public String toString() {
		return Rollback.getActionString(action) + " " + featureId + " " + version;
	}
}
