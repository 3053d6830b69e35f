/*
 * Command-line tool that reads a password given after -pw and prints it in encoded form. The
 * password's ISO-8859-1 bytes are XORed byte by byte with a fixed key, Base64-encoded and prefixed
 * with the [xor] tag. main passes the arguments to getCmdParam, which prints usage or error
 * messages for anything else, and calls encrypt only when a password comes back.
 */
package com.ibm.lwi.utils.cli;

import com.ibm.rcp.internal.util.BASE64Encoder;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * This class is used to obfuscate passwords.
 *
 */
public class EncryptPwForWebContainer {
	public static final String _sccs_id = "@(#)21        1.7  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/EncryptPwForWebContainer.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:34";
	private String CLASSNAME = EncryptPwForWebContainer.class.getName();
	private String PACKAGENAME = EncryptPwForWebContainer.class.getPackage().getName();

	private Logger logger = Logger.getLogger(PACKAGENAME);
	// generic MessageBundle
	public static Locale currentLocale = Locale.getDefault(); // use OS Locale

	public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils", currentLocale);

	private static final byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String xorTag = "[xor] ";

	// -------------------------------------------------------------------------
	/**
	 * The constructor.
	 */
	public EncryptPwForWebContainer() {
	}

	// -------------------------------------------------------------------------
	/**
	 * Encrypts the string specified.
	 *
	 * @param password
	 *            String value to be encrypted
	 * @return String The String value encrypted with a key.
	 */
	public String encrypt(String password) {
		// The password is passed to the logger only as ****, so its value stays out of the entry
		// and exit records.
		logger.entering(CLASSNAME, "encrypt()", "****");

		String encryptedValue = null;
		try {
			if (password != null) {
				// Characters outside ISO-8859-1 become '?' in the byte array, as String.getBytes
				// does for unmappable characters.
				byte[] bytes = password.getBytes("8859_1");
				for (int i = 0; i < bytes.length; i++) {
					// The key index wraps with i % key.length, so with its 8 bytes the ninth
					// password byte uses key[0] again.
					bytes[i] = (byte) ((bytes[i] ^ key[i % key.length]) & 0xff);
				}
				encryptedValue = xorTag + new String(BASE64Encoder.encode(bytes), "8859_1");
			}
		} catch (Exception e) {
			// should never happen
			// do nothing...
		}

		logger.exiting(CLASSNAME, "encrypt()", encryptedValue != null ? "****" : null);

		// Returns null for a null password, or when encoding throws, because the exception is
		// swallowed above.
		return (encryptedValue);
	}

	// -------------------------------------------------------------------------
	private String getCmdParam(String[] arg) {

		String password = null;

		if (arg.length == 0) {
			System.out.println(msgs.getString("ALR0409I_USAGE"));
		}

		for (int i = 0; i < arg.length; i++) {
			if ("-pw".equalsIgnoreCase(arg[i])) {
				// -pw is accepted only when it and its value are the only two arguments. Otherwise
				// i is not advanced, so -pw secret extra reports each of -pw, secret and extra as
				// an error.
				if (arg.length == 2) {
					password = arg[++i];
				} else {
					Object[] args = new Object[1];
					args[0] = new String(arg[i]);
					System.out.println(MessageFormat.format(msgs.getString("ALR0410E_ERROR"), args));
					System.out.println(msgs.getString("ALR0409I_USAGE"));
				}
			} else if ("-help".equalsIgnoreCase(arg[i])) {
				// -help only prints usage; no password is returned, so main prints nothing more.
				System.out.println(msgs.getString("ALR0409I_USAGE"));
			} else {
				Object[] args = new Object[1];
				args[0] = new String(arg[i]);
				System.out.println(MessageFormat.format(msgs.getString("ALR0410E_ERROR"), args));
				System.out.println(msgs.getString("ALR0409I_USAGE"));
			}
		}

		return (password);
	}

	/**
	 * Encrypts password parameter passed on the command line.
	 *
	 */
	public static void main(String args[]) {

		String mypassword = null;
		String myencryptedPW = null;

		EncryptPwForWebContainer eWC = new EncryptPwForWebContainer();
		mypassword = eWC.getCmdParam(args);
		if (mypassword != null) {
			System.out.println(eWC.encrypt(mypassword));
		}

	}

}
