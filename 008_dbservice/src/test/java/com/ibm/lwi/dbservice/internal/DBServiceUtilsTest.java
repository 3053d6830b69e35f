/*
 * Tests the three property checks of DBServiceUtils: cluster, container and bundle. Each check
 * takes the requested changes, the current values and a PropertiesError, and returns the merged
 * properties. Failures are recorded in the PropertiesError's return code and error list. Rejected
 * entries keep their old or default value, while accepted ones replace it, so each test asserts
 * both the error outcome and the values that result.
 */
package com.ibm.lwi.dbservice.internal;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.dbservice.DBService.DbReturnCodeKey;

/**
 * The property checks behind dbSetClusterProperties, dbAddContainer/dbInternalAddContainer and dbAddBundle.
 */
public class DBServiceUtilsTest {

	/**
	 * JUnit 4 creates a new test instance for each test method, so every test gets its own utils.
	 */
	DBServiceUtils utils = new DBServiceUtils();
	{
		// The instance initializer calls setDefaultValues before any check runs.
		utils.setDefaultValues();
	}

	/**
	 * Arguments are key/value pairs, so props("a", "1", "b", "2") gives a=1 and b=2. An odd count
	 * makes kv[i + 1] index past the end of the array.
	 */
	static Properties props(String... kv) {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		return p;
	}

	@Test
	public void clusterProperties() {
		PropertiesError e = new PropertiesError();
		Properties old = props("max_cluster_size", "5", "min_cluster_size", "", "com.ibm.lwi.ha.policywatchdog.period", "10000");
		// Both changes are accepted. The period becomes 20000, and max_cluster_size 20 comes back
		// as 8. The min_cluster_size entry in old is empty, and no error is expected for it.
		Properties p = utils.checkClusterProperties(props("com.ibm.lwi.ha.policywatchdog.period", "20000", "max_cluster_size", "20"), old, e);
		assertEquals(DbReturnCodeKey.SUCCESS, e.rc.getErrorId());
		assertEquals("20000", p.getProperty("com.ibm.lwi.ha.policywatchdog.period"));
		assertEquals("8", p.getProperty("max_cluster_size")); // above the limit: the limit is used

		// out of range, unknown, min above max: errors, the old values stay
		e = new PropertiesError();
		// Three entries are rejected: period 5000 is out of range, bogus is unknown, and min 3 is
		// above max 2. Because of that, the result keeps old's period 10000 and max 5.
		p = utils.checkClusterProperties(props("com.ibm.lwi.ha.policywatchdog.period", "5000", "bogus", "1", "min_cluster_size", "3",
				"max_cluster_size", "2"), old, e);
		assertEquals(DbReturnCodeKey.PROPERIES_ERROR, e.rc.getErrorId());
		assertEquals(3, e.rc.getErrorsList().size());
		assertEquals("10000", p.getProperty("com.ibm.lwi.ha.policywatchdog.period"));
		assertEquals("5", p.getProperty("max_cluster_size"));
	}

	@Test
	public void containerProperties() {
		Properties old = new Properties();
		// The old values start as a copy of the container defaults, with only the directory set to
		// something else.
		old.putAll(DBService.containerDefaultProperties);
		old.put("com.ibm.lwi.ha.container.dir", "/opt/lwi");
		Properties change = props("com.ibm.lwi.ha.container.dir", "/other", "com.ibm.lwi.ha.container.port", "10001");
		PropertiesError e = new PropertiesError();
		// With the last argument true, the directory change is rejected and /opt/lwi stays. With
		// false, the same change is accepted.
		assertEquals("/opt/lwi", utils.checkContainerProperties(change, old, e, true).getProperty("com.ibm.lwi.ha.container.dir"));
		assertEquals(DbReturnCodeKey.PROPERIES_ERROR, e.rc.getErrorId());
		e = new PropertiesError();
		assertEquals("/other", utils.checkContainerProperties(change, old, e, false).getProperty("com.ibm.lwi.ha.container.dir"));
		assertEquals(DbReturnCodeKey.SUCCESS, e.rc.getErrorId());

		e = new PropertiesError();
		// A port of 0 and the script extension cmd are each rejected, which gives two errors.
		utils.checkContainerProperties(props("com.ibm.lwi.ha.container.port", "0", "com.ibm.lwi.ha.container.script.extension", "cmd"), old, e, false);
		assertEquals(2, e.rc.getErrorsList().size());
	}

	@Test
	public void bundleProperties() {
		PropertiesError e = new PropertiesError();
		// new Properties(defaults) gives the old values the bundle defaults as a fallback. The
		// request leaves ha_mode out, yet the result reports ha.
		Properties p = utils.checkBundleProperties(props("RuntimePolicy", "active-passive", "min_bundle_instances", "1"),
				new Properties(DBService.bundleDefaultProperties), e);
		assertEquals(DbReturnCodeKey.SUCCESS, e.rc.getErrorId());
		assertEquals("active-passive", p.getProperty("RuntimePolicy"));
		assertEquals("ha", p.getProperty("ha_mode"));

		e = new PropertiesError();
		// Three errors come from three bad values: the policy passive, ha_mode x and a maximum of
		// -1. The policy then reads as active-active.
		p = utils.checkBundleProperties(props("RuntimePolicy", "passive", "ha_mode", "x", "max_bundle_instances", "-1"),
				new Properties(DBService.bundleDefaultProperties), e);
		assertEquals(3, e.rc.getErrorsList().size());
		assertEquals("active-active", p.getProperty("RuntimePolicy"));

		// more instances at least than at most: the maximum goes back to its default
		e = new PropertiesError();
		// A minimum of 3 above a maximum of 2 is one error, and the maximum goes back to the
		// bundle default.
		p = utils.checkBundleProperties(props("min_bundle_instances", "3", "max_bundle_instances", "2"),
				new Properties(DBService.bundleDefaultProperties), e);
		assertEquals(1, e.rc.getErrorsList().size());
		assertEquals(DBService.bundleDefaultProperties.getProperty("max_bundle_instances"), p.getProperty("max_bundle_instances"));
	}
}
