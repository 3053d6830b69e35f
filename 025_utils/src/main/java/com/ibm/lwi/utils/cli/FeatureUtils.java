/*
 * Command-line update manager that turns its arguments into a request to the local featureservices
 * servlet and prints the reply. main collects one action and any option values into a query string
 * and finds the host and port through the inherited LWIUtils helpers. It then posts the admin auth
 * pattern as the body and copies the response to standard output. Exit code 1 covers usage, bad
 * arguments, and connection or other failures; exit code 3 reports that the server answered with
 * an error message.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.net.ssl.HttpsURLConnection;

/**
 * The FeatureUtils class represents a program that manages feature support for this runtime.
 */
class FeatureUtils extends LWIUtils
{
  public static final String _sccs_id = "@(#)56        1.47  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/FeatureUtils.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:35";

  private static MessageFormat form;
  /**
   * Shared with Usage, which fills only the first two of its seven slots; main's parameter of the
   * same name hides this field inside main.
   */
  private static Object[] args = new Object[7];

  /**
   * The main function invoked when this class is run as a tool.
   */
  public static void main(String args[])
  {
    String action = null;
    String feature = null;
    String version = null;
    String file = null;
    String from = null;
    String to = null;
    String parms = new String();
    String urlString = "";

    try {

      if (args.length == 0) {
        Usage();
        System.exit(1);
      }

      for (int x = 0; x < args.length; x++) {
        // Usage exits the process itself, so -help or -? ends the run and the break is never
        // reached.
        if (args[x].equals("-help")) {
          Usage();
          break;
        }
        else if (args[x].equals("-?")) {
          Usage();
          break;
        }
        else if (args[x].equals("-list") || args[x].equals("-listFeatures") || args[x].equals("-installFeatures")
                 || args[x].equals("-uninstallFeature") || args[x].equals("-updateFeatures") || args[x].equals("-disableFeature")
                 || args[x].equals("-enableFeature") || args[x].equals("-rollback") || args[x].equals("-listConfig")) {
          // If several actions are given the last one wins, while option values are appended to
          // parms in argument order.
          action = args[x];
        }
        else if (args[x].equals("-feature") || args[x].equals("-featureID") || args[x].equals("-featureId")) {
          // Each value option consumes the next argument; one given last throws
          // ArrayIndexOutOfBoundsException, which the outer catch reports with exit code 1.
          x++;
          feature = args[x];
          parms = parms + "&-feature=" + args[x];
        }
        else if (args[x].equals("-version")) {
          x++;
          version = args[x];
          parms = parms + "&-version=" + args[x];
        }
        else if (args[x].equals("-fromSite")) {
          x++;
          file = args[x];
          parms = parms + "&-fromSite=" + args[x];
        }
        else if (args[x].equals("-toSite")) {
          x++;
          to = args[x];
          parms = parms + "&-toSite=" + args[x];
        }
        else if (args[x].equals("-configId")) {
          x++;
          to = args[x];
          parms = parms + "&-configId=" + to;
        }
        else if (args[x].equals("-shutdown")) {
          parms = parms + "&-shutdown=true";
        }
        else {
          System.err.println(msgs.getString("ALR0402E_UNKNOWN_PARAMETER") + " " + args[x]);
          System.exit(1);
        }
      }

      // requests may not contain spaces, so they are replaced
      parms = parms.replaceAll(" ", "%20");

      String hostname = getAdminAuthLocalhost(true);
      int port = getPort();

      if (port < 0) {
        System.err.println(msgs.getString("ALR0436E_ERROR_READING_ADMIN_PORT"));
        System.exit(1);
      }

      String urlArgs = ADMIN_AUTH_PATTERN_PROPERTY + "=" + getAdminAuthPattern(true);

      if (parms.length() > 0) {
        // For example, -listFeatures -fromSite "c:/my site" yields
        // ?type=-listFeatures&-fromSite=c:/my%20site after the servlet path; no other characters
        // are encoded.
        urlString = "http://" + hostname + ":" + port + "/LWIDeploy/featureservices" + "?type=" + action + parms;
      }
      else {
        urlString = "http://" + hostname + ":" + port + "/LWIDeploy/featureservices" + "?type=" + action;
      }

      URL url = new URL(urlString);

      HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

      URLConnection connection = url.openConnection();
      BufferedReader br = null;
      char[] buffer = new char[40960];

      try {
        connection.setDoOutput(true);
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(urlArgs);
        out.close();

        br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), buffer.length);

      }
      catch (ConnectException ce) {

        System.err.println(urlString);
        System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED"));
        System.exit(1);
      }
      catch (FileNotFoundException fnf) {
        System.err.println(urlString);
        System.err.println(fnf);
        System.exit(1);
      }

      int size;
      boolean errorOccurred = false;
      boolean firstBufferRead = false;
      while ((size = br.read(buffer, 0, buffer.length)) != -1) {

        String response = new String(buffer, 0, size);
        System.out.println(response);
        // if an error occurred the first buffer read starts with a message id of the form "ALRnnnnE"
        if (!firstBufferRead) {
          firstBufferRead = true;
          // Only the first chunk is checked: a reply that starts with a message id such as
          // ALR0402E has E at index 7. A first chunk that starts with ALR but is shorter than
          // eight characters makes charAt throw, which ends in exit code 1.
          if (response.startsWith("ALR") && response.charAt(7) == 'E') {
            errorOccurred = true;
          }
        }
      }

      br.close();
      // Exit code 3 is returned only after the whole reply has been printed.
      if (errorOccurred) {
        System.exit(3);
      }

    }
    catch (Exception e) {
      // urlString is still empty if the failure happened before the URL was built.
      System.err.println(urlString);
      e.printStackTrace();
      System.exit(1);
    }
  }

  public static void Usage()
  {
    // The message pattern comes from the inherited msgs bundle, and the command summary fills its
    // first format argument.
    form = new MessageFormat(msgs.getString("ALR0407E_USAGE"));

    args[0] = "\nlwiupdatemgr -installFeatures [-featureId feature_id] [-version version_number] [-fromSite siteLocation] [-toSite siteLocation] [-configId configuration_id]\n\n"
              + "lwiupdatemgr -uninstallFeature -featureId feature_id -version version_number [-fromSite siteLocation] [-configId configuration_id]\n\n"
              + "lwiupdatemgr -updateFeatures [-featureId feature_id] [-version version_number] [-fromSite siteLocation] [-configId configuration_id]\n\n"
              + "lwiupdatemgr -listFeatures [-fromSite siteLocation]\n\n"
              + "lwiupdatemgr -enableFeature -featureId feature_id -version version_number [-configId configuration_id]\n\n"
              + "lwiupdatemgr -disableFeature -featureId feature_id -version version_number [-configId configuration_id]\n\n"
              + "lwiupdatemgr -listConfig [-configId configuration_id]\n\n"
              + "lwiupdatemgr -rollback -configId configuration_id [-shutdown]";

    args[1] = null;

    System.err.println(form.format(args));
    System.exit(1);

  }

}
