package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.UserGroup;

import java.util.Enumeration;

import javax.naming.directory.Attributes;

/**
 * Stand-in for the RACF user registry API's RACF_Group: a group profile read by RACF_SecAdmin; its members are
 * the values of racfgroupuserids.
 */
public class RACF_Group extends RACF_Profile implements UserGroup {

	RACF_Group(RACF_SecAdmin admin, String name, Attributes profile) {
		super(admin, name, profile);
	}

	public Enumeration members() throws SecAdminException {
		return related("racfgroupuserids", true);
	}
}
