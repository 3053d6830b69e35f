/*
 * Starts an in-memory LDAP server seeded from the racf.ldif resource under cn=racf and points the
 * com.ibm.lwi.zos.* system properties at it. ALICE is the admin, and the given password is stored
 * PasswordUtil-encoded. Callers run start before building the role manager and shut the returned
 * server down themselves.
 */
package com.ibm.lwi.security.rolemanagers.zos;

import java.net.InetAddress;

import com.ibm.lwi.security.crypto.PasswordUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldif.LDIFReader;

/**
 * An in-memory LDAP server on 127.0.0.1 (free port) holding the RACF profiles of racf.ldif under cn=racf, reading
 * only for bound users; sets the com.ibm.lwi.zos.* properties RoleMgrLdap2Racf reads.
 */
public class RacfDirectory {

	public static InMemoryDirectoryServer start(String adminPassword) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("cn=racf");
		// With no schema, entries are not checked against one, so the LDIF entries load as
		// written.
		config.setSchema(null);
		// Searches and compares need a successful bind, so a wrong admin password makes every
		// lookup fail.
		config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH, OperationType.COMPARE);
		// Port 0 lets the system pick a free port; the chosen port is read back once the server is
		// listening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(RacfDirectory.class.getResourceAsStream("racf.ldif")));
		server.startListening();
		System.setProperty("com.ibm.lwi.zos.LDAPHost", "127.0.0.1");
		System.setProperty("com.ibm.lwi.zos.LDAPPort", String.valueOf(server.getListenPort()));
		System.setProperty("com.ibm.lwi.zos.LDAPBase", "cn=racf");
		System.setProperty("com.ibm.lwi.zos.LDAPAdminUser", "ALICE");
		System.setProperty("com.ibm.lwi.zos.LDAPAdminPassword", PasswordUtil.passwordEncode(adminPassword));
		return server;
	}
}
