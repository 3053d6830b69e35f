/*
 * Builds a KerberosTokenHandler with the JAAS entry property unset and expects class
 * initialization to fail, with the ALR1098E message on the cause of the error.
 */
package com.ibm.lwi.security.tokenhandlers.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Without com.ibm.lwi.security.jaas.jaasindex the handler cannot be used: ALR1098E (own JVM) */
public class KerberosNoJaasIndexTest {

	@Test
	public void missingJaasIndex() {
		try {
			new KerberosTokenHandler();
			fail();
		} catch (ExceptionInInitializerError e) {
			assertEquals("ALR1098E: The system property com.ibm.lwi.security.jaas.jaasindex (the JAAS login configuration entry) is not set.",
					e.getCause().getMessage());
		}
	}
}
