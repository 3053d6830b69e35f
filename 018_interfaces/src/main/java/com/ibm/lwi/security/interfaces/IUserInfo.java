package com.ibm.lwi.security.interfaces;

import java.awt.Image;

/**
 * Read-only view of a directory user. getUniqueIdentifier may yield either a fully-qualified name
 * or an email address, so callers should not parse it as one fixed format; getRegisteredName gives
 * only the directory-local name. Email, mobile and pager map to LDAP attributes, while phone
 * number and icon name no source.
 */
public interface IUserInfo
{
    /**
     * Returns the user's fully-qualified name or email address. 
     * A fully-qualified name is composed of the name of the security directory in which the user is
     * defined and the user's name as registered in the underlying security directory.
     * A security directory can be a Domino directory, server document, or LDAP directory.
     * An email address is the address set in the user registry.
     */
	public String getUniqueIdentifier();
	
	/**
	 * Returns the user's name as registered in the underlying security directory
	 */
	public String getRegisteredName();
	
	/**
	 * Returns the full name
	 */
	public String getFullName();
	
	/**
	 * Returns the user's email address (mail attribute in the users LDAP entry)
	 */
	public String getEmail();
	
	/**
	 * Returns the user's description
	 */
	public String getDescription();
	
	/**
	 * Returns the user's icon
	 */
	public Image getIcon();
	
	/**
	 * Returns the user's phone number
	 */
	public String getPhoneNumber();

    /**
     * Returns the user's mobile phone number (mobile attribute in the users LDAP entry)
     */
    public String getMobilePhoneNumber();
    
	/**
	 * Returns the user's pager number (pager attribute in the users LDAP entry)
	 */
	public String getPagerNumber();

	/**
	 * Returns the scope of the user
	 */
	public String getScope();
}
