package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;
import com.ibm.security.userregistry.UserGroup;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 * Stand-in for the RACF user registry API's RACF_SecAdmin: reads RACF user and group profiles over JNDI LDAP
 * from the entries racfid=ID,profiletype=user|group,suffix (see RACF_User, RACF_Group). The constructor binds,
 * so wrong credentials fail here.
 */
public class RACF_SecAdmin {

	private RACF_remote remote;
	private DirContext ctx;

	public RACF_SecAdmin(RACF_remote remote) throws SecAdminException {
		this.remote = remote;
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, remote.getConnect_url());
		env.put(Context.SECURITY_AUTHENTICATION, remote.authType);
		env.put(Context.SECURITY_PRINCIPAL, dn(remote.getConnect_principal(), "user"));
		if (remote.getConnect_credentials() != null) {
			env.put(Context.SECURITY_CREDENTIALS, remote.getConnect_credentials());
		}
		try {
			ctx = new InitialDirContext(env);
		} catch (NamingException e) {
			throw new SecAdminException(e.toString(), e);
		}
	}

	public User getUser(String id) throws SecAdminException {
		return new RACF_User(this, id, read(id, "user"));
	}

	public UserGroup getGroup(String id) throws SecAdminException {
		return new RACF_Group(this, id, read(id, "group"));
	}

	private String dn(String id, String type) {
		return "racfid=" + Rdn.escapeValue(id) + ",profiletype=" + type + "," + remote.getConnect_suffix();
	}

	private synchronized Attributes read(String id, String type) throws SecAdminException {
		try {
			return ctx.getAttributes(dn(id, type));
		} catch (NamingException e) {
			throw new SecAdminException(e.toString(), e);
		}
	}
}
