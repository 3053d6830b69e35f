/*
 * Checks that Rollback.getData returns the entries of a configId in the order they were written,
 * also after a further write adds to the same list. The private static ROLLBACK_FILE is pointed by
 * reflection into a temporary folder, so the test writes only there.
 */
package com.ibm.lwi.deployment.services;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The journal of a configuration keeps its order when it is read and written again */
public class RollbackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aListReversedForItsPlatformIsReadTheSameAfterEachWrite() throws Exception {
		Field file = Rollback.class.getDeclaredField("ROLLBACK_FILE");
		file.setAccessible(true);
		file.set(null, new File(tmp.getRoot(), "configchanges").getPath());

		Rollback.writeData("lwi.other.feature", "1.0.0", Rollback.INSTALL_ACTION, "c1");
		Rollback.writeData("com.ibm.lwi.application.feature", "7.1.1.0-LWI", Rollback.DISABLE_ACTION, "c1");
		assertEquals("[Install lwi.other.feature 1.0.0, Disable com.ibm.lwi.application.feature 7.1.1.0-LWI]",
				Rollback.getData("c1").toString());
		// A third write must keep the first two entries in place and add its own at the end. Each
		// entry reads as action name, id and version.
		Rollback.writeData("lwi.third.feature", "1.0.0", Rollback.INSTALL_ACTION, "c1");
		assertEquals("[Install lwi.other.feature 1.0.0, Disable com.ibm.lwi.application.feature 7.1.1.0-LWI, Install lwi.third.feature 1.0.0]",
				Rollback.getData("c1").toString());
	}
}
