package com.ibm.lwi.utils.cli;

import com.ibm.lwi.AdminSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Base of the command-line tools: messages, logger, and the admin port, authentication pattern,
 * local host and lock file of the runtime, read from the files the launcher (AdminSetup) writes.
 */
public class LWIUtils {

	public static final String ADMIN_AUTH_PATTERN_PROPERTY = "com.ibm.lwi.adminAuthPattern";

	/**
	 * Loaded when the class is first used, so a missing bundle makes class initialization fail.
	 */
	public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils", Locale.getDefault());
	public static Logger JLogger = null;
	public static MessageFormat form = null;
	public static Object[] margs = new Object[2];

	/** Accepts the local admin host only */
	public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			// Reads the admin auth file on each call. "localhost" is always accepted.
			return hostname.equals(getAdminAuthLocalhost(false)) || hostname.equals("localhost");
		}
	};

	public static void initLogger() {
		JLogger = Logger.getLogger("com.ibm.lwi.utils.cli");
	}

	public static boolean isShowUsage(String arg) {
		// "-help" and "-usage" match in any case, while "-?" and "/?" must match exactly.
		return "-?".equals(arg) || "/?".equals(arg) || "-help".equalsIgnoreCase(arg) || "-usage".equalsIgnoreCase(arg);
	}

	/** true with no arguments or when any argument asks for the usage */
	public static boolean isShowUsage(String[] args) {
		if (args == null || args.length == 0) {
			return true;
		}
		for (int i = 0; i < args.length; i++) {
			if (isShowUsage(args[i])) {
				return true;
			}
		}
		return false;
	}

	public static String getAdminAuthPattern(boolean logErrors) {
		// Empty when the file or the property is missing.
		return readAdminAuthFile(logErrors).getProperty(ADMIN_AUTH_PATTERN_PROPERTY, "");
	}

	public static String getAdminAuthLocalhost(boolean logErrors) {
		// "localhost" when the file or the property is missing.
		return readAdminAuthFile(logErrors).getProperty(AdminSetup.ADMIN_AUTH_LOCALHOST_PROPERTY, "localhost");
	}

	/** The admin port, or a negative value when none is known */
	public static int getPort() {
		return AdminSetup.getExistingAdminPort();
	}

	/** Integer elements; the first is the admin port */
	public static Vector getPorts() {
		Vector<Integer> ports = new Vector<Integer>();
		// Holds a single element.
		ports.addElement(Integer.valueOf(getPort()));
		return ports;
	}

	public static File getProcessLockFile() {
		return AdminSetup.getProcessLockFile();
	}

	private static Properties readAdminAuthFile(boolean logErrors) {
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(AdminSetup.getAdminAuthFile());
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// The logger is created here when initLogger was never called.
			if (JLogger == null) {
				initLogger();
			}
			// A missing or unreadable file is logged as SEVERE only when logErrors is set,
			// otherwise as FINE. Whatever properties were read so far are returned.
			JLogger.logp(logErrors ? Level.SEVERE : Level.FINE, LWIUtils.class.getName(), "readAdminAuthFile", e.toString());
		}
		return props;
	}
}
