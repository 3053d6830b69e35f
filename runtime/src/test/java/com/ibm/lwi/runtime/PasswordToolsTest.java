/*
 * Runs the password scripts in bin on temporary files and checks their exit codes, message
 * prefixes and the rewritten files; no runtime is started. Files are written and read as
 * ISO-8859-1, and encoded values are checked by decoding them with PasswordUtil.
 */
package com.ibm.lwi.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.lwi.security.crypto.PasswordUtil;

/** The password tools run through their scripts in bin/ (no running runtime needed). */
public class PasswordToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A one-element holder that run fills with the script's output; each test reuses it for its
	 * calls.
	 */
	String[] out = new String[1];

	File file(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Reads through Properties so continuation lines are joined; "p\" followed by "  w!d" becomes
	 * "pw!d" because leading blanks of a continuation are dropped.
	 */
	static String value(File f, String key) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(read(f)));
		return p.getProperty(key);
	}

	@Test
	public void encodesTheListedPasswordsOfAFile() throws Exception {
		String original = "# database\ndb.user=admin\ndb.password=s3cret\n\n# directory\nldap.password=p\\\n  w!d\n";
		File f = file(original);
		assertEquals(out[0], 0, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", f.getPath(), "-keylist",
				"db.password, ldap.password", "-backup"));
		assertTrue(out[0], out[0].contains("ALR0434I"));
		String[] lines = read(f).split("\n");
		assertEquals("# database", lines[0]);
		assertEquals("db.user=admin", lines[1]);
		assertTrue(lines[2], lines[2].startsWith("db.password={AES}"));
		assertEquals("# directory", lines[4]);
		// Six lines, because the ldap continuation is stored as one line and split drops the
		// trailing empty string.
		assertEquals(6, lines.length);
		assertEquals("s3cret", PasswordUtil.passwordDecode(value(f, "db.password")));
		assertEquals("pw!d", PasswordUtil.passwordDecode(value(f, "ldap.password")));
		// The backup is byte for byte the text before encoding.
		assertArrayEquals(original.getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(new File(f.getPath() + ".bak").toPath()));

		// a second run finds the value encoded
		assertEquals(8, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", f.getPath(), "-keylist", "db.password"));
		assertTrue(out[0], out[0].contains("ALR0428E") && out[0].contains("db.password"));

		// a backup that can't be made is reported, also when the file is stored
		File h = file("pw=abc\n");
		// A directory with a child sits at the .bak path, so the backup cannot be written; the
		// file is still encoded and the run still exits 0, with ALR0417E.
		new File(h.getPath() + ".bak", "x").mkdirs();
		assertEquals(0, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", h.getPath(), "-backup"));
		assertTrue(out[0], out[0].contains("ALR0417E"));

		File g = file("pw=abc\n");
		// With no key list, pw is still encoded; DESede with key "kw" gives a {DESede} value that
		// decodes only with that key.
		assertEquals(0, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", g.getPath(), "-crypt", "DESede", "-cryptkey", "kw"));
		assertTrue(read(g), value(g, "pw").startsWith("{DESede}"));
		assertEquals("abc", PasswordUtil.passwordDecode(value(g, "pw"), "kw"));
	}

	@Test
	public void errorsOfTheKeyList() throws Exception {
		File f = file("a=1\n");
		// A key list made only of separators and blanks ends with exit code 4.
		assertEquals(4, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", f.getPath(), "-keylist", ", ,"));
		assertTrue(out[0], out[0].startsWith("ALR0430E"));
		// Key b is missing from the file, so the run ends with exit code 7 and the file stays
		// unchanged.
		assertEquals(7, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", f.getPath(), "-keylist", "a,b"));
		assertTrue(out[0], out[0].startsWith("ALR0425E"));
		assertEquals("a=1\n", read(f));
		// Without -filename the run ends with exit code 2.
		assertEquals(2, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-keylist", "a"));
		assertTrue(out[0], out[0].startsWith("ALR0420E"));
	}

	@Test
	public void webContainerPassword() throws Exception {
		assertEquals(0, LWIRuntimeTest.run(out, "EncryptPwForWebContainer.sh", "-pw", "secret"));
		// Output is trimmed before the [xor] form is compared.
		assertEquals("[xor] c2VjcmV0", out[0].trim());
		// The exit code of a run without arguments is not checked, only the usage message.
		LWIRuntimeTest.run(out, "EncryptPwForWebContainer.sh");
		assertTrue(out[0], out[0].startsWith("ALR0409I: Usage: EncryptPwForWebContainer -pw"));
	}
}
