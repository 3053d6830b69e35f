package com.ibm.lwi.security.rolemanagers.complex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.After;
import org.junit.Test;

/**
 * RoleManagerComplex as the sign-in layer uses it: built from the com.ibm.lwi.rolemanager.* system properties
 * over delegates it creates by class name (MapRoleManager: directories "east" and "west").
 */
public class RoleManagerComplexTest {

	private static final String RM = "com.ibm.lwi.rolemanager.";
	private static final String MAP = MapRoleManager.class.getName();

	@After
	public void clearProperties() {
		// Iterates over a copy of the keys, because clearing properties while walking the live key
		// set would fail.
		for (Object key : new ArrayList<Object>(System.getProperties().keySet())) {
			// Matches the settings these tests make, bare or under the "or." and "inner."
			// prefixes. System properties last for the whole JVM, so any left over would change
			// the next test.
			if (key.toString().matches("(or\\.|inner\\.)?com\\.ibm\\.lwi\\..*")) {
				System.clearProperty(key.toString());
			}
		}
	}

	/**
	 * Takes pairs of key and value. An odd count fails on the last key.
	 */
	private static void set(String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			System.setProperty(keyValues[i], keyValues[i + 1]);
		}
	}

	/** AND gives the union of the delegates; single answers come from the first; a user's alias routes */
	@Test
	public void andRelationUnitesTheDelegatesAndAUserAliasRoutes() {
		set(RM + "class1", MAP, RM + "alias1", "east", RM + "class2", MAP, RM + "alias2", "west", RM + "relation", "and");
		RoleManagerComplex rm = new RoleManagerComplex();

		assertArrayEquals(new String[] { "alice", "bob", "carol" }, rm.getUsers());
		assertArrayEquals(new String[] { "dev", "ops", "qa" }, rm.getGroups());
		assertArrayEquals(new String[] { "dev", "qa" }, rm.getGroupsByUser("bob"));
		assertArrayEquals(new String[] { "alice", "bob" }, rm.getUsersByGroup("dev", true));
		assertEquals("bob@east", rm.getUserInfo("bob").getFullName());
		assertEquals("west", rm.getGroupInfo("qa").getDescription());

		set("com.ibm.lwi.security.auth.complexalias.bob", "west");
		assertArrayEquals(new String[] { "qa" }, rm.getGroupsByUser("bob"));
		assertEquals("bob@west", rm.getUserInfo("bob").getFullName());
	}

	/**
	 * Any other relation takes the first answer, passing over a failing delegate with ALR1130W; an alias prefix
	 * keeps a nested manager's settings apart; a user's alias is found in the nested manager, a user's index
	 * (0-based) routes when useIndex is set.
	 */
	@Test
	public void firstAnswerNestingAndIndexRouting() {
		set("or." + RM + "class1", MAP, "or." + RM + "alias1", "broken", "or." + RM + "class2", MAP, "or." + RM + "alias2", "west",
				"or." + RM + "class3", RoleManagerComplex.class.getName(), "or." + RM + "alias3", "inner.", "or." + RM + "useIndex", "true",
				"inner." + RM + "class1", MAP, "inner." + RM + "alias1", "east");
		final List<String> warnings = new ArrayList<String>();
		Logger.getLogger(RoleManagerComplex.class.getPackage().getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				warnings.add(new SimpleFormatter().formatMessage(record));
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// All of this manager's settings are read with the "or." prefix. The nested manager gets
		// "inner." through alias3.
		RoleManagerComplex rm = new RoleManagerComplex("or.");

		assertArrayEquals(new String[] { "bob", "carol" }, rm.getUsers());
		assertEquals("dev", rm.getGroupRegisteredName("dev"));
		// The "broken" delegate fails in each call. Each failure is logged once and its answer is
		// dropped.
		assertEquals("[ALR1130W: A role manager failed in the method getUsers; its answer is left out., "
				+ "ALR1130W: A role manager failed in the method getGroupRegisteredName; its answer is left out.]", warnings.toString());
		assertEquals("bob@west", rm.getUserInfo("bob").getFullName());

		set("com.ibm.lwi.security.auth.complexalias.alice", "east", "com.ibm.lwi.security.auth.complexindex.bob", "2");
		assertArrayEquals(new String[] { "dev", "ops" }, rm.getGroupsByUser("alice", false));
		assertEquals("bob@east", rm.getUserInfo("bob").getFullName());
	}

	@Test
	public void configurationAndArgumentErrors() {
		expect(IllegalArgumentException.class, "ALR1120E: The system property com.ibm.lwi.rolemanager.class1 is not set", null);
		set(RM + "class1", MAP, RM + "alias1", "east", RM + "class2", " ");
		expect(IllegalArgumentException.class, "ALR1120E: The system property com.ibm.lwi.rolemanager.class1 is not set", null);
		set(RM + "class2", "no.such.RoleManager");
		// A class that cannot be loaded gives a plain RuntimeException, not an
		// IllegalArgumentException.
		expect(RuntimeException.class, "ALR1123E: The role manager class no.such.RoleManager was not found.", null);

		set(RM + "class2", MAP, RM + "alias2", "west");
		RoleManagerComplex rm = new RoleManagerComplex();
		expect(IllegalArgumentException.class, "ALR1122E: The group name is null.", rm);
		try {
			rm.getGroupsByUser(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("ALR1121E: The user name is null.", e.getMessage());
		}
	}

	/** Builds a RoleManagerComplex (rm null) or asks rm for the registered name of group null */
	private static void expect(Class<? extends RuntimeException> type, String message, RoleManagerComplex rm) {
		try {
			if (rm == null) {
				new RoleManagerComplex();
			} else {
				rm.getGroupRegisteredName(null);
			}
			fail();
		} catch (RuntimeException e) {
			// The exact class is required, so a subclass of the expected type fails.
			assertEquals(type, e.getClass());
			// A prefix match, so the message may go on with more text.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
