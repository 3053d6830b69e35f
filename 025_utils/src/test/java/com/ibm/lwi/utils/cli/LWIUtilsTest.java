/*
 * Checks that LWIUtils reads back, from a configuration area in a temporary folder, what
 * AdminSetup writes there, the admin port from the virtual host file once that file exists, and
 * where the lock file sits; a second test covers when usage is shown.
 */
package com.ibm.lwi.utils.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.lwi.AdminSetup;

public class LWIUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheAdminFilesTheLauncherWrites() throws Exception {
		File conf = tmp.newFolder("conf");
		// The admin files below are created under this folder, and the later asserts expect
		// LWIUtils to read them from there.
		System.setProperty("com.ibm.lwi.configurationArea", conf.getPath());
		new File(conf, "admin").mkdirs();
		new File(conf, "admin/adminAuth.properties").createNewFile();

		AdminSetup.setupAdminAuthFile();
		String pattern = LWIUtils.getAdminAuthPattern(true);
		assertEquals(256, pattern.length());
		assertEquals(System.getProperty(LWIUtils.ADMIN_AUTH_PATTERN_PROPERTY), pattern);
		assertFalse(LWIUtils.getAdminAuthLocalhost(true).isEmpty());

		// no virtual host file yet: no admin port
		assertEquals(-1, LWIUtils.getPort());
		// Only after this file exists does a port appear: with no file getPort gave -1, and the
		// /LWIApplication entry now yields 4711 as the first element of getPorts.
		Files.write(new File(conf, "admin/lwivirtualhost.properties").toPath(), "/LWIApplication=4711\n".getBytes());
		assertEquals(4711, ((Integer) LWIUtils.getPorts().elementAt(0)).intValue());
		assertEquals(new File(conf, "admin/lwi.lck"), LWIUtils.getProcessLockFile());
	}

	@Test
	public void usageIsShownForNoArgumentsOrAHelpFlag() {
		assertTrue(LWIUtils.isShowUsage(new String[0]));
		// A help flag anywhere in the arguments, not only in first place, asks for usage; an
		// ordinary argument list does not.
		assertTrue(LWIUtils.isShowUsage(new String[] { "-status", "-?" }));
		assertFalse(LWIUtils.isShowUsage(new String[] { "-status", "4" }));
	}
}
