/*
 * Base for command-line tools that run an IAction against an admin servlet of the local runtime.
 * start builds the request URL from the host and port found through the inherited LWIUtils
 * helpers, the ICmdHandler's servlet URL and the action's URL string. It posts the admin auth
 * pattern as the body and prints the reply to standard output, reporting failures as return codes
 * instead of exiting. The static helpers look up an action by name and convert between a
 * properties file and a NUL-separated key=value string.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

public abstract class CmdHandler extends LWIUtils {
	public static final String _sccs_id = "@(#)76        1.3  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/CmdHandler.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:34";

	private static final String CLASS_NAME = CmdHandler.class.getName();
	static Logger logger = Logger.getLogger(CmdHandler.class.getPackage().getName());
	private static final int BUFFER_SIZE = 40960;

	// return codes
	public static final int SUCCESS = 0;
	/**
	 * Each failure in start has its own code so that callers can tell them apart, and SUCCESS is
	 * 0.
	 */
	public static final int ERR_READING_PORT = 1;
	public static final int ERR_CONNECTION_REFUSED = 2;
	public static final int ERR_INVALID_PARAM = 3;
	public static final int ERR_BAD_URL = 4;
	public static final int ERR_IO = 5;

	public static final String MSG_ERR_READING_PORT = "ALR0436E_ERROR_READING_ADMIN_PORT";
	public static final String MSG_ERR_CONNECTION_REFUSED = "ALR0401E_CONNECTION_REFUSED";

	public int start(IAction action, ICmdHandler cmdHandler) {

		logger.entering(CLASS_NAME, "start", "action = " + (action != null ? action.toString() : "null") + ", cmdHandler = " + cmdHandler);

		if (action == null || cmdHandler == null) {

			logger.severe("Invalid parameter specified.");
			return ERR_INVALID_PARAM;
		}

		String hostname = getAdminAuthLocalhost(true);
		int port = getPort();

		if (port < 0) {

			logger.severe(msgs.getString(MSG_ERR_READING_PORT));
			return ERR_READING_PORT;
		}

		StringBuffer sb = new StringBuffer(256);
		sb.append("http://");
		sb.append(hostname);
		sb.append(":");
		sb.append(port);
		// No separator is added between the servlet URL and the action string, so anything that
		// joins them, such as a query mark, must come from getServletURL or toURLString.
		sb.append(cmdHandler.getServletURL());
		sb.append(action.toURLString());

		String strURL = sb.toString();
		String urlArgs = ADMIN_AUTH_PATTERN_PROPERTY + "=" + getAdminAuthPattern(true);

		// The default verifier is process-wide, so it also applies to every HTTPS connection
		// opened later in this JVM.
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

		try {

			if (logger.isLoggable(Level.FINE)) {

				logger.fine("URL = " + strURL);
				logger.fine("urlArgs = " + urlArgs);
			}

			URL url = new URL(strURL);
			URLConnection connection = url.openConnection();
			BufferedReader br = null;

			try {

				// setDoOutput makes this a POST, and the body must be written and closed before
				// getInputStream reads the reply.
				connection.setDoOutput(true);
				OutputStream outStream = connection.getOutputStream();
				OutputStreamWriter out = new OutputStreamWriter(outStream);
				out.write(urlArgs);
				out.close();

				br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), BUFFER_SIZE);

			} catch (ConnectException ce) {

				// Caught inside the inner block so that a refused connection gets its own code
				// instead of falling into the general IOException handler below.
				logger.severe(msgs.getString(MSG_ERR_CONNECTION_REFUSED));
				return ERR_CONNECTION_REFUSED;
			}

			int size = -1;
			char[] buffer = new char[BUFFER_SIZE];

			while ((size = br.read(buffer, 0, buffer.length)) != -1) {

				String response = new String(buffer, 0, size);
				System.out.println(response);
			}

			br.close();

		} catch (MalformedURLException e) {

			logger.logp(Level.SEVERE, CLASS_NAME, "start", "MalformedURLException: ", e);
			return ERR_BAD_URL;

		} catch (IOException e) {

			logger.logp(Level.SEVERE, CLASS_NAME, "start", "IOException: ", e);
			return ERR_IO;
		}

		logger.exiting(CLASS_NAME, "start", "SUCCESS");
		return SUCCESS;
	}

	/**
	 * Returns the specified action.
	 *
	 * @param actions
	 *            is the array containing all possible actions.
	 * @param actionName
	 *            is the name of the action to obtain.
	 * @return the specified action or <code>null</code> if no action definition with the specified name can be found.
	 */
	public static IAction getAction(IAction[] actions, String actionName) {

		IAction action = null;

		for (IAction val : actions) {

			// actionName is a String, so this calls IAction.equals(String), the action's own name
			// match, not Object.equals; the first match wins and the array must not be null.
			if (val.equals(actionName)) {

				action = val;
				break;
			}
		}

		return action;
	}

	/**
	 * Parses the specified properties file and converts it to a String.
	 *
	 * @param propFile
	 *            is the properties file.
	 * @return a String in the format "key1=value1\0key2=value2\0....keyN=valueN"
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String propertiesToString(String propFile) throws FileNotFoundException, IOException
	{

		Properties prop = new Properties();
		FileInputStream inStream = new FileInputStream(propFile);
		prop.load(inStream);
		inStream.close();

		String res = "";

		// Properties iteration order is not defined, so entry order can differ from the file.
		// Every entry, the last included, ends with a NUL: a=1 and b=2 give a=1\0b=2\0 in some
		// order, and an empty file gives an empty string.
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {

			res += entry.getKey() + "=" + entry.getValue() + "\0";
		}

		return res;
	}

	/**
	 * Parses a String in the format "key1=value1\0key2=value2\0....keyN=valueN" and converts it to a Properties object.
	 *
	 * @param param
	 *            is the String to convert.
	 * @return the specified String as a Properties object.
	 */
	public static Properties stringToProperties(String param)
	{

		Properties res = new Properties();

		if (param != null) {

			// split drops trailing empty strings, so the NUL after the last entry adds no element.
			String[] arrProp = param.split("\0");

			for (String prop : arrProp) {

				// The limit of 2 keeps any further = inside the value, so url=a=b gives key url
				// and value a=b; pieces with no = are skipped, and keys and values are trimmed.
				String[] arrKeyValue = prop.split("=", 2);

				if (arrKeyValue != null && arrKeyValue.length == 2) {

					res.put(arrKeyValue[0].trim(), arrKeyValue[1].trim());
				}
			}
		}

		return res;
	}
}
