/*
 * Parses a plugin-management command line (status, package and service listings, deploy/undeploy,
 * start/stop) into an action plus a file or id list, then sends it to the local admin port as an
 * HTTP request whose query carries the action and target and whose POST body carries the admin
 * auth setting. The server's reply is streamed to standard output. Exit code 1 covers usage,
 * argument and connection failures, 3 means the reply began with an error message code, and 2
 * means a status request produced no output.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

class PluginUtils extends LWIUtils {

	public static final String _sccs_id = "@(#)25        1.35  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/PluginUtils.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:42";

	/**
	 * Set by -passive; when true, a refused connection calls copyPlugin with the id instead of
	 * exiting.
	 */
	private static boolean passive = false;
	private static final String LWIPLUGIN_USAGE = "ALR0403E_LWIPLUGIN_USAGE";

	public static void main(String args[])
	{
        String action = null;
        String file = null;
        String id = null;
    	BufferedReader br = null;

    	int size;

    	String inputLine = null;
    	// 40960 chars, reused as the BufferedReader's buffer size so each read can fill the whole
    	// array.
    	char[] buffer = new char[40960];
    	String urlString = "";

    	if (JLogger == null) {
    		initLogger();
    	}

    	if (isShowUsage(args)) {
    		System.out.println(msgs.getString(LWIPLUGIN_USAGE));
    		System.exit(1);
    	}

        try
        {
        	for (int x = 0; x < args.length; x++)
        	{
        		if (args[x].equals("-passive"))
            	{
            		passive = true;
            	}
        		else if (args[x].equals("-status"))
            	{
        			action = args[x];
            		// The id is taken only when a next argument exists and does not start with
            		// '-': "-status a.b" sets id "a.b", while "-status -passive" leaves id null
            		// and so queries all plugins.
            		if (x == args.length - 1 || args[x+1].charAt(0) == '-')
            		{
            			// status for all plugins
            		}
            		else
            		{
            			// status for only specified plugins
                		id = args[++x];
            		}
            	}
        		else if (args[x].equals("-exportedPackages"))
            	{
        			action = args[x];
        			// The whole command line must be just this option and one id, e.g.
        			// "-exportedPackages x" has length 2; -importedPackages below allows one extra
        			// argument such as -passive.
        			if (args.length > 2 || x == args.length - 1)
        			{
        				System.out.println(msgs.getString(LWIPLUGIN_USAGE));
                		System.exit(1);
        			}
            		id = args[++x];
            	}
        		else if (args[x].equals("-importedPackages"))
            	{
        			action = args[x];
        			if (args.length > 3 || x == args.length - 1)
        			{
        				System.out.println(msgs.getString(LWIPLUGIN_USAGE));
                		System.exit(1);
        			}
            		id = args[++x];
            	}
        		else if (args[x].equals("-showRegisterServices"))
            	{
        			action = args[x];
        			if (args.length > 2 || x == args.length - 1)
        			{
        				System.out.println(msgs.getString(LWIPLUGIN_USAGE));
                		System.exit(1);
        			}
            		id = args[++x];
            	}
        		else if (args[x].equals("-deploy") || args[x].equals("-undeploy"))
            	{
            		action = args[x];
            		if (x == args.length - 1)
            		{
	            		form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
	            		margs[0] = action;
	            		margs[1] = null;
	            		System.err.println(form.format(margs));
	            		System.exit(1);
            		}

            		// The pre-increment consumes the path so the loop does not treat it as an
            		// unknown argument.
            		file = args[++x];
            		String tmpPath = new String(file);
            		// Check for a path. If the path isn't absolute, fail.

            		try
            		{
            			// A value that parses as an integer skips the absolute-path check and is
            			// sent as given.
            			new Integer(tmpPath);
            		}
            		catch (NumberFormatException nfe)
            		{
	            		// Both prefixes are five characters, so substring(5) turns
	            		// "file:/opt/p.jar" into "/opt/p.jar", which passes on Unix.
	            		if (tmpPath.startsWith("file:") ||
	            				tmpPath.startsWith("http:"))
	            			tmpPath = tmpPath.substring(5);
	            		File pathToAdd = new File(tmpPath);
	            		if (!pathToAdd.isAbsolute())
	                	{
	            			String osName = System.getProperty("os.name");
	            			// Either spelling of Windows in os.name selects the Windows form of
	            			// the absolute-path message.
	            			if ((osName.indexOf("Windows") == -1) &&
	            			    (osName.indexOf("windows") == -1))
	            				form = new MessageFormat(msgs.getString("ALR0438E_MUST_BE_ABSOLUTE"));
	            			else
	            				form = new MessageFormat(msgs.getString("ALR0438E_MUST_BE_ABSOLUTE_WINDOWS"));
	            			margs[0] = file;
	                		System.err.println(form.format(margs));
	                		System.exit(1);
	                	}
            		}
            	}
        		else if (args[x].equals("-start") || args[x].equals("-stop"))
            	{
            		action = args[x];
            		if (x == args.length - 1)
            		{
	            		form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
	            		margs[0] = action;
	            		margs[1] = null;
	            		System.err.println(form.format(margs));
	            		System.exit(1);
            		}
            		id = args[++x];
            	}
        		else
        		{
        			// assume this is an id list, allow users to specify either as "file1 file2"
        			// or "file1+file2"
        			if (file != null) {
        				file = file+"+"+args[x];
        			} else if (id != null)
        			{
        				id = id+"+"+args[x];
        			}
        			else {
            			System.err.println(msgs.getString("ALR0402E_UNKNOWN_PARAMETER")+" "+args[x]);
            			System.err.println(msgs.getString(LWIPLUGIN_USAGE));
                		System.exit(1);
        			}
        		}

        	}

        	String hostname = getAdminAuthLocalhost(true);

        	Vector ports =  getPorts();
            // The first element of the port list is used; a negative value means it could not be
            // read.
            int port = ((Integer)ports.elementAt(0)).intValue();
            if (port < 0) {
            	System.err.println(msgs.getString("ALR0436E_ERROR_READING_ADMIN_PORT"));
            	System.exit(1);
            }

        	// The action keeps its leading dash, e.g. "type=-status".
        	urlString = "http://"+hostname+":"+port+"/LWIDeploy/bundleservices?type="+action;

        	// Sent in the request body rather than the URL.
        	String urlArgs = ADMIN_AUTH_PATTERN_PROPERTY + "=" + getAdminAuthPattern(true);

        	// The paths are encoded; the '+' that joins a list stays as it is
        	if (file != null)
        		urlString += "&file="+URLEncoder.encode(file, "UTF-8").replace("%2B", "+");
        	else if (id != null)
        		urlString += "&id="+id;

            OutputStreamWriter out;
        	boolean output = false;
        	URL url = new URL(urlString);
            URLConnection connection;
            // This sets the JVM-wide default verifier for HTTPS connections, so it must run before
            // the connection is opened.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

        	connection = url.openConnection();
    	    try {
	        	// Enabling output makes the request a POST; the body must be written and closed
	        	// before getInputStream sends the request and returns the reply.
	        	connection.setDoOutput(true);
	        	out = new OutputStreamWriter(connection.getOutputStream());
	        	out.write(urlArgs);
	        	out.close();
				br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), buffer.length);
			} catch (NumberFormatException ne) {
				ne.printStackTrace();
				System.exit(1);
			} catch (ConnectException ce) {
				if (!passive) {
					System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED"));
					System.exit(1);
				} else {
					copyPlugin(id);
				}
			} catch (FileNotFoundException fnf) {
				System.err.println(fnf);
				System.exit(1);
			}

            boolean errorOccurred = false;
            boolean firstBufferRead = false;
            while ((size = br.read(buffer, 0, buffer.length)) != -1)
            {
            	String response = new String(buffer, 0, size);
            	System.out.print(response);
            	output = true;
            	// Only the first chunk is checked: a reply such as "ALR0408E..." has 'E' at index
            	// 7, which marks an error; the full reply is still printed before exiting with 3.
            	if (!firstBufferRead) {
            		firstBufferRead = true;
                	if (response.startsWith("ALR")) {
                		if (response.charAt(7) == 'E') {
                			errorOccurred = true;
                		}
                	}
            	}
            }
            br.close();

            if (errorOccurred) {
            	System.exit(3);
            }

        	// output stays false when the reply had no characters, which for -status means no
        	// plugin matched.
        	if (!output && action.equals("-status")) {
        		System.err.println(msgs.getString("ALR0408E_CANNOT_FIND_PLUGIN"));
        		System.exit(2);
        	}
        }
        catch (Exception e)
        {
        	// The URL built so far is printed so the failing request can be identified alongside
        	// the stack trace.
        	System.err.println(urlString);
        	e.printStackTrace();
        	System.exit(1);
        }
	}

	public static void copyPlugin(String file)
   {

   }
}
