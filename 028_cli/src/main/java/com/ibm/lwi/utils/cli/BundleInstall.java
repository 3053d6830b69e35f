/*
 * Asks the local web container's bundle services servlet to install a given jar, and echoes the
 * servlet's reply to standard output. main takes the file path and builds the request URL from the
 * local host name and the port returned by getPort. It then streams the response body to the
 * console. getPort reads the web container port from a config file, trying one relative path and
 * then a second, and falls back to 80. parseBundles, which main does not call, pulls id, state and
 * name fields out of an HTML bundle table.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * This class implements an "BundleInstall" command for the LWIUtils.  It will call the 
 * bundleservices servlet with a type of "install" and the arg of the file
 * to install.
 */

class BundleInstall
{
  /**
   * Both paths are relative, so they resolve against the working directory; the second is tried
   * only when the first cannot be opened.
   */
  private static String INIFILE="../conf/config.ini";
  private static String INIFILE2="../../conf/config.ini";
  /**
   * Nothing in this class changes it from -99, so parseBundles skips its per-id filter and prints
   * every row.
   */
  private static int    bundle_id = -99;

  public static void main (String args[]) {
    String hostname = null;
    String file = null;
    int    port = 80;
    
    try {
    
      // Exactly one argument is required; any other count exits with status 1 before any network
      // access.
      if (args.length != 1) {
        System.err.println ("Usage:  java BundleStop file");
        System.err.println ("  where file is fully qualified .jar file");
        System.exit(1);
      }
      
      file = args[0];
      
      //First, find out the host name
      hostname = InetAddress.getLocalHost().getHostName(); 
      
      //Second, find out the port #
      port = getPort();
      
      // Create a URL for the desired page
      URL url = new URL("http://" + hostname + ":" + port + "/LWIUtils/bundleservices?type=install&file="+URLEncoder.encode(file, "UTF-8"));
      
      // Read all the text returned by the server
      
      URLConnection connection = url.openConnection();
      BufferedInputStream dis = null;
      String inputLine = null;
      // The same 40 KB buffer sizes the stream buffer and each read, so each printed chunk holds
      // at most 40*1024 bytes, decoded with the platform default charset.
      byte data[] = new byte[40*1024];
    
      try {
        dis = new BufferedInputStream(connection.getInputStream(), data.length);
      } 
      catch(FileNotFoundException fnf) {
        System.err.println(fnf);
        System.exit(1);
      }
    
      int count;
      while ((count = dis.read(data)) != -1) {
          inputLine = new String(data,0,count);
          System.out.println ( inputLine );
      }

      dis.close();
    } catch (MalformedURLException me) {
      System.out.println("MalformedURLException: " + me);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  private static int getPort() {

    FileReader configFile;
    int        port=80;
    String     temp;

    // Any failure, such as neither file opening or a non-numeric value, is swallowed and leaves
    // port at 80.
    try {
      try {
        configFile = new FileReader(INIFILE);
      }
      catch (Exception inifileE) {
        configFile = new FileReader(INIFILE2);
      }
      
      BufferedReader bFile=new BufferedReader(configFile); 
           
      while (bFile.ready()) { 
        temp=bFile.readLine();
        // The prefix is 30 characters long, so substring(30) keeps only the value: the line
        // com.ibm.osg.webcontainer.port=8080 yields 8080. Only the first matching line is used.
        if (temp.startsWith("com.ibm.osg.webcontainer.port=")) {
          port = Integer.parseInt(temp.substring(30));
          break;
        }
      }
      
      bFile.close();
    }
    catch (Exception e) {}
    
    return port;
  }
  
  public static void parseBundles ( String line) {

    String tmp = line;
    String ref   = "headers=\"maintable0\" >";

    int index = tmp.indexOf(ref);

    while (index != -1) {
      String id = null;
      // The id starts right after ref; if its second character is '<' the id is one character,
      // otherwise the first two characters are taken.
      if ( tmp.charAt(index+ref.length()+1) == '<') {
        id = tmp.substring(index+ref.length(),index+ref.length()+1);
      } else {
        id = tmp.substring(index+ref.length(),index+ref.length()+2);
      }
      if (bundle_id > 0) {
        tmp = tmp.substring(index+ref.length() );
        index = tmp.indexOf(ref);
        if (bundle_id != Integer.parseInt(id)) {
          continue;
        }
      }
      System.out.print(id+":");
      
      // The state is the text between alt=" and the next "> , and substring(5) skips the five
      // characters of alt=". The name is then the text between the following "> and </A>.
      int startState = tmp.indexOf("alt=\"");
      tmp = tmp.substring(startState);
      int endState = tmp.indexOf("\"> ");
      System.out.print(tmp.substring(5, endState) + ":");
        
      tmp = tmp.substring(endState+1);
      
      int startName = tmp.indexOf("\">");
      int endName = tmp.indexOf("</A>");
      System.out.println(tmp.substring(startName+2, endName));
      index = tmp.indexOf(ref);
    }
  }
}
