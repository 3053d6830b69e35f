/*
 * Checks PathToApplicationClusterIDTranslator. The segment after /Router is the application id, or
 * the first segment when there is no /Router prefix. The rest of the path, or / when nothing is
 * left, is what the container receives. A bare / has no id and throws IllegalArgumentException.
 */
package com.ibm.lwi.router.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** /Router/<application id>/<path> : the id, and the path the container gets */
public class PathToApplicationClusterIDTranslatorTest {

	static String id(String path) {
		return PathToApplicationClusterIDTranslator.getApplicationClusterID(path).getName();
	}

	@Test
	public void applicationAndPath() {
		assertEquals("app1|1.0.0", id("/Router/app1|1.0.0/app1/x"));
		assertEquals("/app1/x", PathToApplicationClusterIDTranslator.updateRequestPath("/Router/app1|1.0.0/app1/x"));
		assertEquals("app1", id("/Router/app1"));
		assertEquals("/", PathToApplicationClusterIDTranslator.updateRequestPath("/Router/app1"));
		assertEquals("app1", id("/app1"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void noPath() {
		id("/");
	}
}
