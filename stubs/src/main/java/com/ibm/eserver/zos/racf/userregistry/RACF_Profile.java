package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Part of the RACF user registry stand-in (RACF_User, RACF_Group): a RACF profile read by RACF_SecAdmin.
 */
abstract class RACF_Profile {

	private RACF_SecAdmin admin;
	private String name;
	private Attributes profile;

	RACF_Profile(RACF_SecAdmin admin, String name, Attributes profile) {
		this.admin = admin;
		this.name = name;
		this.profile = profile;
	}

	public String getName() {
		return name;
	}

	/** @return the base segment of the profile: its BASE_* attributes (BASE_NAME, BASE_DATA, BASE_USERID, ...) */
	public BasicAttributes getAttributes() {
		BasicAttributes res = new BasicAttributes(true);
		for (NamingEnumeration<? extends Attribute> e = profile.getAll(); e.hasMoreElements();) {
			Attribute a = e.nextElement();
			if (a.getID().toUpperCase().startsWith("BASE_")) {
				res.put((Attribute) a.clone());
			}
		}
		return res;
	}

	/** @return the users (users true) or groups named by the values of the profile's attribute */
	Enumeration related(String attribute, boolean users) throws SecAdminException {
		Vector<Object> res = new Vector<Object>();
		Attribute ids = profile.get(attribute);
		try {
			for (NamingEnumeration<?> e = ids == null ? null : ids.getAll(); e != null && e.hasMore();) {
				String id = (String) e.next();
				res.add(users ? admin.getUser(id) : admin.getGroup(id));
			}
		} catch (NamingException e) {
			throw new SecAdminException(e.toString(), e);
		}
		return res.elements();
	}
}
