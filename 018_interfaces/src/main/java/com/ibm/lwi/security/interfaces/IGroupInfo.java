package com.ibm.lwi.security.interfaces;

/**
 * Read-only view of a directory group: callers get its identifier and description but no members
 * or setters.
 */
public interface IGroupInfo
{
    /**
     * Returns the group's fully-qualified name
     */
	public String getUniqueIdentifier();
	
	/**
	 * Returns a description of the group
	 */
	public String getDescription();

	/**
	 * Returns the group's name as registered in the underlying security directory
	 */
	public String getRegisteredName();

	/**
	 * Returns the scope of the group
	 */
	public String getScope();
}
