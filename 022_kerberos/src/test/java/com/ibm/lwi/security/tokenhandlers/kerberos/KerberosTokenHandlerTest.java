/*
 * Runs KerberosTokenHandler against a local KDC that is started once for the class under
 * target/kdc and stopped after all tests. Tokens are made from a user name and password. They are
 * then read back as the user, or checked against a given user. The private ticket serialization is
 * reached by reflection to check that client addresses survive a round trip. Failures are checked
 * through log text, exception messages and null or false results.
 */
package com.ibm.lwi.security.tokenhandlers.kerberos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.lwi.security.crypto.PasswordUtil;

/** KerberosTokenHandler against a KDC: tokens from a Kerberos sign-in, checked again later */
public class KerberosTokenHandlerTest {

	static SimpleKdcServer kdc;
	static KerberosTokenHandler handler;

	@BeforeClass
	public static void start() throws Exception {
		// The KDC and the handler are shared by every test of the class.
		kdc = Kdc.start(new File("target/kdc"));
		handler = new KerberosTokenHandler();
	}

	@AfterClass
	public static void stop() throws Exception {
		kdc.stop();
	}

	/** A token for user and password; it gives back the user (realm removed) */
	@Test
	public void generateAndValidate() {
		String token = handler.generateToken("alice", "alice-pw");
		// A token counts as an encrypted password string; the token itself is the assertion
		// message, so a failure shows it.
		assertTrue(token, PasswordUtil.isPasswordEncrypted(token));
		assertEquals("alice", handler.validateToken(token));
		// The two-argument form checks the user inside the token against the given name, so a
		// token for alice fails for bob.
		assertTrue(handler.validateToken("alice", token));
		assertFalse(handler.validateToken("bob", token));
	}

	/** The client addresses of a ticket come back from its token, also one with a byte that is a space */
	@Test
	public void clientAddressesInTheToken() throws Exception {
		InetAddress[] addresses = { InetAddress.getByName("10.0.32.5"), InetAddress.getByName("192.168.1.1") };
		KerberosTicket ticket = new KerberosTicket(new byte[] { 1, 2 }, new KerberosPrincipal("alice@EXAMPLE.COM"),
				new KerberosPrincipal("krbtgt/EXAMPLE.COM@EXAMPLE.COM"), new byte[16], 17, new boolean[32], new Date(1000), new Date(1000),
				new Date(2000), null, addresses);
		Method toToken = KerberosTokenHandler.class.getDeclaredMethod("ticketToString", KerberosTicket.class);
		Method parse = KerberosTokenHandler.class.getDeclaredMethod("parseTicket", String.class);
		toToken.setAccessible(true);
		parse.setAccessible(true);
		// The output of ticketToString goes straight into parseTicket, so both directions are
		// covered; the addresses are compared in order.
		KerberosTicket back = (KerberosTicket) parse.invoke(handler, toToken.invoke(handler, ticket));
		assertArrayEquals(addresses, back.getClientAddresses());
	}

	/** A wrong password gives ALR1087E and no token; a token changed anywhere does not validate */
	@Test
	public void wrongPasswordAndChangedToken() {
		final List<String> logged = new ArrayList<String>();
		Logger.getLogger(KerberosTokenHandler.class.getPackage().getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(new SimpleFormatter().formatMessage(record));
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// Exactly one log record is expected: ALR1087E formatted with the user name.
		assertNull(handler.generateToken("alice", "wrong"));
		assertEquals("[ALR1087E: The Kerberos sign-in of the user alice failed.]", logged.toString());
		try {
			handler.generateToken(null, "alice-pw");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("ALR1084E: A Kerberos token cannot be made: the user name is null.", e.getMessage());
		}

		String token = handler.generateToken("alice", "alice-pw");
		// (the last quad of the Base64 text may carry unused bits)
		for (int i = "{AES}".length(); i < token.length() - 4; i += 25) {
			String changed = token.substring(0, i) + (token.charAt(i) == 'A' ? 'B' : 'A') + token.substring(i + 1);
			assertNull(changed, handler.validateToken(changed));
			assertFalse(handler.validateToken("alice", changed));
		}
		// An empty token gives null rather than an exception.
		assertNull(handler.validateToken(""));
	}
}
