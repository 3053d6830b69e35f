/*
 * Command-line client that turns a logging action and its flags into a query string, sends it to
 * the local admin port over HTTP, and prints the server's reply. main calls parseParameters first:
 * it validates the arguments, sets the shared static action and builds the "&key=value" tail.
 * constructURLString then reads action and that tail to form the URL, so the order of these two
 * calls matters. printError and the message fields it shares with the superclass report failures,
 * and each failure path ends the JVM with status 1. A server reply whose first chunk is an error
 * message ends it with status 3.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

class LoggingUtils extends LWIUtils
{
    public static final String _sccs_id = "@(#)56        1.23  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/LoggingUtils.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:40";
    /**
     * Holds args[0] without its leading dash and in its original case, for example "addLogger"; it
     * stays null until parseParameters runs.
     */
    private static String action = null;
    /**
     * 40 * 1024 = 40960; sizes both the read buffer in main and the BufferedReader.
     */
    private final static int BUFFER_SIZE=40*1024;

    //NLS messages
    private final static String LWILOGGING_USAGE = "ALR0413E_LWILOGGING_USAGE";
    /**
     * Keys into the message bundle; printError formats the pattern with its param as the first
     * argument.
     */
    private final static String NEED_PARAMETER = "ALR0400E_NEEDS_PARAMATER";
    private final static String FLAG_CONFLICT = "ALR0440E_LWILOG_FLAG_CONFLICT";
    private final static String APPEND_REPLACE_FLAG_CONFLICT = "ALR0445E_APPEND_REPLACE_FLAG_CONFLICT";
    private final static String CURRENT_DIR_NOT_SET = "ALR0446E_CURRENT_DIR_NOT_SET";
    private final static String CURRENT_DIR_ACCESS_DENIED = "ALR0447E_CURRENT_DIR_ACCESS_DENIED";
    private final static String CONFIG_FILE_EXIST = "ALR0448E_CONFIG_FILE_EXISTS";
    private final static String UNSUPPORTED_CHAR_ENCODING = "ALR0449E_UNSUPPORTED_CHAR_ENCODING";
	private final static String PROPSFILE_ERROR ="ALR0441E_LWILOG_PROPSFILE_ERROR";

    /**
     * Flags are matched with equalsIgnoreCase, so "-TEMP" is accepted as well.
     */
    private final static String NO_REFRESH = "-noRefresh";
    private final static String TEMP = "-temp";
    private final static String PROPS_FILE = "-propsFile";
    private final static String APPEND = "-append";
    private final static String APPEND_TO_FILE = "-appendToFile";
    private final static String CREATE = "-create";
    private final static String REPLACE = "-replace";
	
    /**
     * Prints the formatted error message (and optionally the usage) and exits.
     * The current command line format is: lwilogging -<action> [-temp] [-noRefresh] [-name <package name>] [-level <logging level>] [-configFile <path>]
     */
    private static void printError(String errorString, String param, boolean isUsage)
    {
        // margs[1] is cleared so that an argument left from an earlier message cannot appear in
        // this one.
        form = new MessageFormat(msgs.getString(errorString));
        margs[0] = param;
        margs[1] = null;
        System.err.println(form.format(margs));
        if (isUsage)
            System.err.println(msgs.getString(LWILOGGING_USAGE));
        // Never returns, so a caller such as the name check in parseParameters does not run past a
        // failed check.
        System.exit(1);
    }

    /*
     * URL encode/escape a string
     */
    private static String urlEncode(String str)
    {
        String res = str;
        try
        {
            // Escapes '&', '=' and spaces, for example "a b&c" becomes "a+b%26c", so a value
            // cannot break the separator scheme.
            res = URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            printError(UNSUPPORTED_CHAR_ENCODING, null, false);
            System.exit(1);
        }
        return res;
    }

    private static StringBuffer parseParameters(String args[])
    {

        if(isShowUsage(args)) {
            System.out.println(msgs.getString(LWILOGGING_USAGE));
            System.exit(1);
        }
        // Only these six actions are accepted, matched without regard to case; anything else
        // prints the usage and exits 1.
        if(!(args[0].equalsIgnoreCase("-refresh") ||args[0].equalsIgnoreCase("-addLogger") ||
             args[0].equalsIgnoreCase("-removeLogger") ||args[0].equalsIgnoreCase("-addHandler") ||
             args[0].equalsIgnoreCase("-removeHandler") ||args[0].equalsIgnoreCase("-listConfig") ))
        {
            System.err.println(msgs.getString("ALR0402E_UNKNOWN_PARAMETER") + " " + args[0]);
            System.err.println(msgs.getString(LWILOGGING_USAGE));
            System.exit(1);
        }

        action = args[0].substring(1);
        File cfgFile = null;
        String configFileName = null;
        String absolutePath = null;

        // The -name flag becomes the key "package", or "handler" when the action ends in
        // "handler", for example -removeHandler.
        String nameType = "package";
        if (action.toLowerCase().endsWith("handler"))
            nameType = "handler";

        StringBuffer sb = new StringBuffer();
        // alternate between & and = as separators
        char chars[] = { '&', '=' };
        // c counts only the arguments that are appended, so the bare flags (-temp, -noRefresh,
        // -append, -replace) never shift the pairing. "-name com.x -level FINE" yields
        // "&package=com.x&level=FINE".
        int c = 0;

        // The server receives refresh=true unless -noRefresh is given.
        boolean refreshFlag = true;
        boolean tempFlag = false;
        boolean nameFlag = false;
        boolean propsFlag = false;
        boolean levelFlag = false;
        boolean levelValue = false;
        boolean appendFlag = false;
        boolean replaceFlag = false;
        boolean writeToFile = false;
        String name = null;
        String propsFile = null;
        String configFileOption = null;

        for (int i = 1; i < args.length; i++)
        {
            String param = args[i];

            // handle the special -temp option
            if (param.equalsIgnoreCase(TEMP))
            {
                tempFlag = true;
            }
            else if(action.equalsIgnoreCase("listConfig") && param.equalsIgnoreCase(APPEND_TO_FILE)) //Dont enforce -temp security.
            {
                // -appendToFile and -replace exclude each other and are only recognised for
                // listConfig; with any other action they fall through and are sent as ordinary
                // keys.
                if(replaceFlag)
                    printError(APPEND_REPLACE_FLAG_CONFLICT, null, true);
                else {
                    appendFlag = true;
                    configFileOption = "append";
                }
            }
            else if(param.equalsIgnoreCase(NO_REFRESH))
            {
                // -noRefresh is rejected when -temp came earlier on the command line.
                if(tempFlag)
                    printError(FLAG_CONFLICT, NO_REFRESH, true);  //no_refresh and temp are incompatible

                refreshFlag = false;
            }
            else if(action.equalsIgnoreCase("listConfig") && param.equalsIgnoreCase(REPLACE)) //Dont enforce -temp security.
            {
                if(appendFlag)
                    printError(APPEND_REPLACE_FLAG_CONFLICT, null, true);
                else {
                    replaceFlag = true;
                    configFileOption = "replace";
                }
            }
            else
            {
                // special handling for the resolution of the package name/handler name
                sb.append(chars[c++ % chars.length]);
                // in case of -refresh, we may not have the -name flag present
                if (param.equalsIgnoreCase("-name"))
                    param = nameType;
                // The key is lowercased to "propsfile" so that the later comparison matches once
                // the dash is stripped. It is rejected when -temp came earlier.
                if (param.equalsIgnoreCase(PROPS_FILE))
                {
                	if(tempFlag)
                		printError(FLAG_CONFLICT, PROPS_FILE, true);
                	param = param.toLowerCase();
                }

                // Every appended argument loses one leading dash, values included, so a value "-5"
                // is sent as "5".
                if (param.startsWith("-"))
                    param = param.substring(1);

                // writeToFile is set only after a "configFile" key, so this branch takes the
                // following argument, the first one only, as the file name.
                if (writeToFile && configFileName==null)
                {
                    configFileName = param;
                    cfgFile = new File(configFileName);
                    if (cfgFile.isAbsolute())
                        absolutePath = configFileName;

                    else
                    {
                        try
                        {
                            // A relative name is resolved against the CURRENT_DIR system property,
                            // not the working directory; CURRENT_DIR=/opt/x with "log.cfg" gives
                            // "/opt/x/log.cfg" where the separator is '/'.
                            String curDir = System.getProperty ("CURRENT_DIR");
                            if (curDir != null)
                            {
                                String fileSeparator = System.getProperty ("file.separator");
                                absolutePath = curDir.concat (fileSeparator + configFileName);
                            }
                            else
                            {
                                printError(CURRENT_DIR_NOT_SET, "CURRENT_DIR",false);
                                System.exit(1);
                            }
                        }
                        catch(SecurityException ex)
                        {
                            ex.printStackTrace();
                            printError(CURRENT_DIR_ACCESS_DENIED, "CURRENT_DIR",false);
                            System.exit(1);
                        }
                    }
                    sb.append(urlEncode(absolutePath));
                }
                else
                    sb.append(urlEncode(param));

                // Each key sets its flag after being appended, so the next iteration captures the
                // value. With "-name com.x", one pass sets nameFlag and the next sets name to
                // "com.x".
                if (param.equalsIgnoreCase("configFile"))
                    writeToFile = true;

                if (propsFile == null && propsFlag)
                    propsFile = param;
                
                if (param.equalsIgnoreCase("propsfile"))
                    propsFlag = true;
                	
                if (name == null && nameFlag)
                    name = param;

                if (param.equalsIgnoreCase("package") || param.equalsIgnoreCase("handler"))
                    nameFlag = true;

                // Only records that some argument followed "level"; the level itself is not
                // checked here.
                if (levelValue == false && levelFlag)
                    levelValue = true;

                if (param.equalsIgnoreCase("level"))
                    levelFlag = true;
            }
        }
        if(action.equalsIgnoreCase("listconfig"))
        {
            if(writeToFile)
            {
                if(absolutePath == null)
                    printError(NEED_PARAMETER, "configFile", true);
                else{
                    cfgFile = new File (absolutePath);
                    // An existing file is refused unless -appendToFile or -replace was given. If
                    // neither was given and the file is new, the option is sent as the text
                    // "null".
                    if (cfgFile.exists() && !replaceFlag && !appendFlag)
                    {
                        printError(CONFIG_FILE_EXIST, absolutePath, true);
                        System.exit(1);
                    }
                    sb.append("&configFileOption=" + configFileOption);
                }
            }
        }
        else if(!action.equalsIgnoreCase("refresh"))
        {
            // Names may hold only letters, digits, '.', '$' and '_': "com.acme.Foo$Bar" passes and
            // "com/acme" fails.
            if (name == null)
                printError(NEED_PARAMETER, action,true);
            
            for (int i = 0; i < name.length(); i++)
            {
                char ch = name.charAt(i);
                if (!Character.isLetterOrDigit(ch) && ch != '.' && ch != '$'&& ch != '_')
                	printError(NEED_PARAMETER, action,true);
            }
        }
        
        if(action.equalsIgnoreCase("addLogger") && !levelValue)
            printError(NEED_PARAMETER, action,true);

        if(!action.equalsIgnoreCase("listConfig"))
        {
            // Both are inserted at index 0, so the later insert ends up first:
            // "&temp=false&refresh=true&package=...".
            sb.insert(0, "&refresh=" + refreshFlag);
            sb.insert(0, "&temp=" + tempFlag);
        }

        return sb;
    }

    private static String constructURLString(StringBuffer sb)
    {
        StringBuffer urlString = new StringBuffer();

        String hostname = getAdminAuthLocalhost(true);
        Vector ports = getPorts();
        // Only the first port is used; a negative value is reported as the admin-port read error
        // and exits 1.
        int port = ((Integer) ports.elementAt(0)).intValue();

        if(port < 0) {
            System.err.println(msgs.getString("ALR0436E_ERROR_READING_ADMIN_PORT"));
            System.exit(1);
        }

        urlString.append("http://");
        urlString.append(hostname);
        urlString.append(":");
        urlString.append(port);
        urlString.append("/LWIDeploy/loggingservices?type=");
        urlString.append(action);
        urlString.append(sb.toString());

        return urlString.toString();
    }

    public static void main(String args[]) {
       BufferedReader br = null;
       char[] buffer = new char[BUFFER_SIZE];

       if (JLogger == null)
           initLogger();

       String urlString = "";
       try
       {
           StringBuffer sb = parseParameters(args);
           urlString = constructURLString(sb);

           URL url = new URL(urlString);
           // The auth pattern goes in the request body, not the URL; with setDoOutput(true),
           // writing the output stream turns the request into a POST.
           String urlArgs = ADMIN_AUTH_PATTERN_PROPERTY + "=" + getAdminAuthPattern(true);

           // Create the connection
           HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
           URLConnection connection = url.openConnection();
           try {
              connection.setDoOutput(true);
              OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
              out.write(urlArgs);
              out.close();

              br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"), BUFFER_SIZE);
           }
           catch (NumberFormatException ne) {
              System.err.println(urlString);
              ne.printStackTrace();
              System.exit(1);
           }
           catch (ConnectException ce) {
              System.err.println(urlString);
              System.err.println(ce);
              System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED"));
              System.exit(1);
           }
           catch (FileNotFoundException fnf) {
              System.err.println(urlString);
              System.err.println(fnf);
              System.exit(1);
           }

           int size;
           String response;
           boolean errorOccurred = false;
           boolean firstBufferRead = false;
           // The reply is read in chunks of up to 40960 chars, and each chunk gets its own
           // props-file error check at its start.
           while ((size = br.read(buffer, 0, buffer.length)) != -1) {
              response = new String(buffer, 0, size);

            	  if (response.startsWith(PROPSFILE_ERROR)){
            		  form = new MessageFormat (msgs.getString(PROPSFILE_ERROR));            
            		  // The text after the first space becomes the argument of the localized
            		  // props-file error message.
            		  margs[0] = response.substring(response.indexOf(' ')+1);
            		  margs[1] = null;
            		  System.err.println(form.format(margs));
            	  }            
            	  else
            		  System.out.println(response);

            	  if (! firstBufferRead) {
                   firstBufferRead = true;
                   // Only the first chunk decides the exit status. It must look like "ALR0401E",
                   // with 'E' at index 7, to exit 3 and not 0.
                   if (response.startsWith("ALR") && response.charAt(7) == 'E')
                      errorOccurred = true;
                }
           }
           br.close();

           if(errorOccurred)
               System.exit(3);
       } catch (Exception e) {
           System.err.println(urlString);
           e.printStackTrace();
           System.exit(1);
       }
    }
}
