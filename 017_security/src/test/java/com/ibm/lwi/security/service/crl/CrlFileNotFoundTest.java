package com.ibm.lwi.security.service.crl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.junit.Test;

import com.ibm.lwi.security.Log;

/** A CRL file that is not there: ALR0301021 names it, no CRL is available and a certificate counts as revoked (runs in its own JVM). */
public class CrlFileNotFoundTest {

	@Test
	public void missingFilesAreReported() {
		final List<String> logged = new ArrayList<String>();
		Log.logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(new SimpleFormatter().formatMessage(record));
			}

			public void flush() {
			}

			public void close() {
			}
		});
		assertFalse(CustomerCrlUtils.getInstance("/no/such/customer.crl").isCrlAvailable());
		assertFalse(InternalCrlUtils.getInstance("/no/such/internal.crl").isCrlAvailable());
		assertEquals("ALR0301021: The CRL file /no/such/customer.crl was not found.", logged.get(0));
		assertEquals("ALR0301021: The CRL file /no/such/internal.crl was not found.", logged.get(1));
		// without its customer CRL the check fails closed
		assertTrue(new LdapCrlVerificationService().isCertRevoked(null, "/no/such/customer.crl", null));
	}
}
