package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;

import java.util.Enumeration;

import javax.naming.directory.Attributes;

/**
 * Stand-in for the RACF user registry API's RACF_User: a user profile read by RACF_SecAdmin; its groups are
 * the values of racfconnectgroupname.
 */
public class RACF_User extends RACF_Profile implements User {

	RACF_User(RACF_SecAdmin admin, String name, Attributes profile) {
		super(admin, name, profile);
	}

	public Enumeration getGroups() throws SecAdminException {
		return related("racfconnectgroupname", false);
	}
}
