/*
 * Exercises PasswordUtil's static encode and decode pair: round trips with the default key, with a
 * keyword and with a named algorithm, and the null returns of the lenient methods set against the
 * exceptions of decode. It also covers a custom encryption class chosen through two system
 * properties. Encoded values start with the algorithm name in braces, which the tests check.
 */
package com.ibm.lwi.security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.lwi.security.crypto.exceptions.InvalidPasswordDecodingException;
import com.ibm.lwi.security.crypto.exceptions.UnsupportedCryptoAlgorithmException;

public class PasswordUtilTest {

	/** Reverses the bytes: a custom encryption for the test */
	public static class Reverse implements CustomPasswordEncryption {
		/**
		 * Copies in reverse order, so for the bytes 1, 2, 3 it returns 3, 2, 1 and leaves the
		 * input array unchanged.
		 */
		public byte[] encrypt(byte[] plain, String keyword) {
			byte[] out = new byte[plain.length];
			for (int i = 0; i < out.length; i++) {
				out[i] = plain[plain.length - 1 - i];
			}
			return out;
		}

		/**
		 * Reversing twice restores the input, so decrypting is the same operation; the keyword
		 * plays no part.
		 */
		public byte[] decrypt(byte[] encrypted, String keyword) {
			return encrypt(encrypted, keyword);
		}
	}

	@Test
	public void defaultKeyRoundTripsEveryCharacterAndNamesItsAlgorithm() throws Exception {
		StringBuilder all = new StringBuilder();
		// Uses every character from 0 to 255, so the round trip covers control and Latin-1
		// characters, not just printable ASCII.
		for (char c = 0; c < 256; c++) {
			all.append(c);
		}
		String enc = PasswordUtil.passwordEncode(all.toString());
		assertTrue(enc, enc.startsWith("{AES}") && PasswordUtil.isPasswordEncrypted(enc));
		assertEquals(all.toString(), PasswordUtil.passwordDecode(enc));
		assertEquals(all.toString(), PasswordUtil.decode(enc));
		// an encoded value is returned unchanged: the tools read that as "already encoded"
		assertSame(enc, PasswordUtil.passwordEncode(enc, "other", "DESede"));
	}

	@Test
	public void keywordAndAlgorithm() throws Exception {
		String enc = PasswordUtil.passwordEncode("secret", "myKey", "DESede");
		assertTrue(enc, enc.startsWith("{DESede}"));
		assertEquals("secret", PasswordUtil.passwordDecode(enc, "myKey"));
		// Without the keyword the default key is used and decoding fails, which passwordDecode
		// reports as null rather than throwing.
		assertNull(PasswordUtil.passwordDecode(enc));
		assertNull(PasswordUtil.passwordDecode(enc, "otherKey"));
		try {
			// For the same wrong key, decode throws InvalidPasswordDecodingException where
			// passwordDecode returns null.
			PasswordUtil.decode(enc);
			fail();
		} catch (InvalidPasswordDecodingException expected) {
		}
		// A null keyword and a null algorithm fall back to the defaults, so the one-argument
		// decode reads the result.
		assertEquals("secret", PasswordUtil.passwordDecode(PasswordUtil.passwordEncode("secret", null, null)));

		// Both an unknown cipher name and the padding-free AES transformation make encoding return
		// null instead of throwing.
		assertNull(PasswordUtil.passwordEncode("secret", null, "NoSuchCipher"));
		assertNull(PasswordUtil.passwordEncode("secret", null, "AES/ECB/NoPadding"));
		try {
			// The name in braces selects the algorithm, so an unknown name gives
			// UnsupportedCryptoAlgorithmException rather than the decoding exception.
			PasswordUtil.decode("{NoSuchCipher}AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");
			fail();
		} catch (UnsupportedCryptoAlgorithmException expected) {
		}
	}

	@Test
	public void badInput() throws Exception {
		assertNull(PasswordUtil.passwordEncode(null));
		assertFalse(PasswordUtil.isPasswordEncrypted("secret"));
		assertFalse(PasswordUtil.isPasswordEncrypted(null));
		assertNull(PasswordUtil.passwordDecode("secret"));
		// A recognised prefix does not make a value decodable: a body that fails to decode still
		// gives null.
		assertNull(PasswordUtil.passwordDecode("{AES}AAAA"));
		assertNull(PasswordUtil.passwordDecode(null));
		// a changed character past the first cipher block (a changed sign-in token)
		String enc = PasswordUtil.passwordEncode("a value longer than three blocks of the cipher, sixteen bytes each");
		// Replaces character 70 with A or B, whichever differs from the original, changing the
		// body well past its start; decoding must return null rather than a garbled value.
		assertNull(PasswordUtil.passwordDecode(enc.substring(0, 70) + (enc.charAt(70) == 'A' ? 'B' : 'A') + enc.substring(71)));
		try {
			PasswordUtil.decode(null);
			fail();
		} catch (InvalidPasswordDecodingException expected) {
		}
	}

	@Test
	public void customClassNamedByTheSystemProperties() throws Exception {
		// The properties are read when encoding and decoding run, so setting them here switches
		// encoding to the custom class even though AES is asked for.
		System.setProperty(PasswordUtil.CUSTOM_ENABLED_PROPERTY, "true");
		System.setProperty(PasswordUtil.CUSTOM_CLASS_PROPERTY, Reverse.class.getName());
		try {
			String enc = PasswordUtil.passwordEncode("secret", null, "AES");
			assertTrue(enc, enc.startsWith("{custom}"));
			assertEquals("secret", PasswordUtil.decode(enc));
			// Decode loads the class named at that moment, so an unknown class name makes the
			// custom prefix unsupported.
			System.setProperty(PasswordUtil.CUSTOM_CLASS_PROPERTY, "no.such.Class");
			try {
				PasswordUtil.decode(enc);
				fail();
			} catch (UnsupportedCryptoAlgorithmException expected) {
			}
		} finally {
			// Cleared in finally so a failed assertion does not leave the custom class active for
			// other tests in the same JVM.
			System.clearProperty(PasswordUtil.CUSTOM_ENABLED_PROPERTY);
			System.clearProperty(PasswordUtil.CUSTOM_CLASS_PROPERTY);
		}
	}
}
