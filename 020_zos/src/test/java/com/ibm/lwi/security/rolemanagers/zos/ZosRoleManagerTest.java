/*
 * Runs ZosRoleManagerImpl against one shared RacfDirectory server started with the matching admin
 * password. It checks list, filter, membership and info queries, the null answers for unknown
 * profiles and the messages for empty arguments. The server and the role manager are static,
 * created once before the tests, and the server is stopped after them.
 */
package com.ibm.lwi.security.rolemanagers.zos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.lwi.security.interfaces.IGroupInfo;
import com.ibm.lwi.security.interfaces.IUserInfo;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/** ZosRoleManagerImpl over the RACF LDAP directory, with the admin password PasswordUtil-encoded */
public class ZosRoleManagerTest {

	static InMemoryDirectoryServer ldap;
	static ZosRoleManagerImpl rm;

	@BeforeClass
	public static void start() throws Exception {
		// The directory's connection properties are set before the role manager is built.
		ldap = RacfDirectory.start("s3cret");
		rm = new ZosRoleManagerImpl();
	}

	@AfterClass
	public static void stop() {
		ldap.shutDown(true);
	}

	/**
	 * Sorts in place and returns the same array, so comparisons do not depend on the order the
	 * directory returns.
	 */
	private static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	/** Users, groups, memberships, user and group info */
	@Test
	public void usersGroupsMembershipsAndInfo() {
		assertArrayEquals(new String[] { "ALICE", "BOB" }, sorted(rm.getUsers()));
		assertArrayEquals(new String[] { "DEV", "OPS" }, sorted(rm.getGroups()));
		// The argument is a filter pattern, and O* matches only OPS.
		assertArrayEquals(new String[] { "OPS" }, rm.getGroups("O*"));
		assertArrayEquals(new String[] { "DEV", "OPS" }, sorted(rm.getGroupsByUser("ALICE", true)));
		assertArrayEquals(new String[] { "ALICE", "BOB" }, sorted(rm.getUsersByGroup("DEV", false)));

		IUserInfo bob = rm.getUserInfo("BOB");
		assertEquals("Bob Builder", bob.getFullName());
		assertEquals("bob@lwi.test", bob.getEmail());
		assertEquals("BOB", bob.getRegisteredName());
		assertTrue(bob.getDescription(), bob.getDescription().contains("Bob Builder"));
		IGroupInfo ops = rm.getGroupInfo("OPS");
		assertEquals("OPS", ops.getRegisteredName());
		assertTrue(ops.getDescription(), ops.getDescription().contains("Operators"));
		assertEquals("ALICE", rm.getUserRegisteredName("ALICE"));
		assertEquals("DEV", rm.getGroupRegisteredName("DEV"));
	}

	/** An unknown profile gives null (the failed lookup is logged); empty filters and names are refused */
	@Test
	public void unknownProfilesAndEmptyArguments() {
		assertNull(rm.getUserInfo("NOBODY"));
		assertNull(rm.getGroupsByUser("NOBODY"));
		assertNull(rm.getUsersByGroup("NOGROUP", false));
		// An unmatched filter gives an empty array, while the unknown names above give null.
		assertEquals(0, rm.getUsers("X*").length);
		refused("Invalid or Empty Group Name", "getGroups");
		refused("Invalid or Empty User Name", "getUsers");
		refused("Invalid or Empty Group Name", "getGroupInfo");
	}

	private static void refused(String message, String method) {
		try {
			// Calls the one-String overload by name; the method's own exception arrives wrapped in
			// InvocationTargetException, and its cause carries the message checked.
			ZosRoleManagerImpl.class.getMethod(method, String.class).invoke(rm, "");
			fail(method);
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals(method, message, e.getCause().getMessage());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
