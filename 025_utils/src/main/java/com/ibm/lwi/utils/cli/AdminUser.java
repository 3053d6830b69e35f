/*
 * Command-line tool that sends a user-account action (lock, unlock, reset or list locked accounts)
 * to the local admin server and prints the server's reply. main validates the arguments and finds
 * the host and the first admin port through the inherited LWIUtils helpers. It then builds a
 * userservices URL that carries the action and the URL-encoded user name, writes the admin auth
 * pattern as the request body and copies the response to standard output. Every failure ends the
 * process with exit code 1.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

/**
 * The AdminUser class represents a program that allows you to lock, unlock and reset user accounts and to list the locked ones.
 */
public class AdminUser extends LWIUtils {
	public static final String _sccs_id = "@(#)92        1.9  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/AdminUser.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:33";

	private static final int MAX_NUM_PARAMS = 2;
	private static final int BUFFER_SIZE = 40960;

	private static final String MSG_USAGE = "ALR0442E_LWIADMIN_USER_USAGE";
	private static final String ERR_READING_PORT = "ALR0436E_ERROR_READING_ADMIN_PORT";
	private static final String ERR_CONNECTION_REFUSED = "ALR0401E_CONNECTION_REFUSED";
	private static final String UNSUPPORTED_CHAR_ENCODING = "ALR0449E_UNSUPPORTED_CHAR_ENCODING";
	private static final String OPTION_LIST = "-listLocked";

	/**
	 * Matched case-insensitively by isValidOption; -listLocked is the one option that takes no
	 * user name.
	 */
	private static final String[] supportedOptions = { "-lock", "-unlock", "-reset", OPTION_LIST };

	public static void main(String[] args) {

		String username = null;
		String hostname;
		int port;

		// Usage is printed with exit code 1 when isShowUsage says so, when there are no arguments
		// or more than two, when the first is not a supported option, or when the count does not
		// fit the option: -lock alice passes, -lock alone fails, -listLocked alone passes,
		// -listLocked bob fails.
		if (isShowUsage(args) || args.length == 0 || args.length > MAX_NUM_PARAMS || !isValidOption(args[0])
				|| (!args[0].equalsIgnoreCase(OPTION_LIST) && args.length != MAX_NUM_PARAMS)
				|| (args[0].equalsIgnoreCase(OPTION_LIST) && args.length != 1)) {

			System.out.println(msgs.getString(MSG_USAGE));
			System.exit(1);
		}

		String action = args[0];
		if (args.length > 1)
			username = args[1];

		hostname = getAdminAuthLocalhost(true);

		// assume that the first port value is in the vector
		Vector ports = getPorts();
		// Only the first port in the vector is used, and a negative value is reported as a failed
		// read of the admin port.
		port = ((Integer) ports.elementAt(0)).intValue();

		if (port < 0) {
			System.err.println(msgs.getString(ERR_READING_PORT));
			System.exit(1);
		}

		StringBuffer sb = new StringBuffer(256);
		sb.append("http://");
		sb.append(hostname);
		sb.append(":");
		sb.append(port);
		sb.append("/LWIDeploy/userservices");
		sb.append("?type=");
		// The action is appended as typed, while the user name is URL-encoded as UTF-8, so -lock
		// with user a b gives ?type=-lock&user=a+b.
		sb.append(action);
		if (username != null) {
			sb.append("&user=");
			try
			{
				username = URLEncoder.encode(username, "UTF-8");
			}
			catch (UnsupportedEncodingException ex)
			{
				System.err.println(msgs.getString(UNSUPPORTED_CHAR_ENCODING));
				System.exit(1);
			}
			sb.append(username);
		}

		String strURL = sb.toString();

		String urlArgs = ADMIN_AUTH_PATTERN_PROPERTY + "=" + getAdminAuthPattern(true);

		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

		try {
			URL url = new URL(strURL);
			URLConnection connection = url.openConnection();
			InputStream is = null;
			BufferedReader br = null;

			try {
				// setDoOutput turns the request into a POST, and the body has to be written before
				// getInputStream sends the request and reads the reply.
				connection.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
				out.write(urlArgs);
				out.close();

				br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), BUFFER_SIZE);

			} catch (ConnectException ce) {

				System.err.println(msgs.getString(ERR_CONNECTION_REFUSED));
				System.exit(1);
			}

			int size = -1;
			char[] buffer = new char[BUFFER_SIZE];
			// The reply is copied in chunks of up to 40960 characters, and println adds a line
			// break after each chunk.
			while ((size = br.read(buffer, 0, buffer.length)) != -1) {

				String response = new String(buffer, 0, size);
				System.out.println(response);
			}

			br.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.exit(1);

		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static boolean isValidOption(String param) {

		boolean res = false;

		if (param != null) {

			for (int index = 0; index < supportedOptions.length; index++) {

				if (param.equalsIgnoreCase(supportedOptions[index])) {

					res = true;
					break;
				}
			}
		}

		return res;
	}
}
