package com.ibm.lwi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class creates the Virtual Host file to have the proper
 * entries for the lightweight server administration.
 */

public class VirtHostSetup {

    public static String              EXISTING_VH_PROPERTY = "com.ibm.pvc.webcontainer.vhost.configfile";
    /**
     * Regex that splits on space, comma, square brackets and colon; for example "[9000,8080]"
     * splits into "", "9000" and "8080".
     */
    public static String              PORT_SPLIT_PATTERN   = "[ ,\\[\\]:]";
    public static String              LWI_ADMIN_ROOT       = "/LWIApplication";
    /**
     * Context roots that are each mapped to the admin port; the first one is also the key
     * getExistingAdminPort reads back.
     */
    private static String []          _lwiAdminApps = { LWI_ADMIN_ROOT,
                                                        "/LWIDeploy",
                                                        "/HAService"
    };
    /**
     * Filled by setupKnownWebPorts from the plain webcontainer port property and read when the
     * wildcard entry is written; the secure vector below works the same way for the secure
     * property.
     */
    static Vector<String>             _normalWebPorts = new Vector<String>();
    static Vector<String>             _secureWebPorts = new Vector<String>();

    /**
     * Return a handle to the private virtual host file
     */
    public static File getPrivateVirtualHostFile()
    {
        File confDir = AdminSetup.getConfDir();
        File pVH = new File(confDir, "admin/lwivirtualhost.properties");
        return pVH;
    }

    private static void setupKnownWebPorts()
    {
        String methodName = "setupKnownWebPorts";
        // Pass 0 handles the plain port property and _normalWebPorts, pass 1 the secure property
        // and _secureWebPorts.
        for (int vindex=0; vindex < 2; vindex++)
        {
            Vector<String> portVector;
            String portList;
            if (vindex == 0)
            {
                portVector = _normalWebPorts;
                portList = System.getProperty(AdminSetup.WEBCONTAINER_PORT_PROPERTY);
            }
            else
            {
                portVector = _secureWebPorts;
                portList = System.getProperty(AdminSetup.SSL_WEBCONTAINER_PORT_PROPERTY);
            }
            LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", methodName, "Examining host list: "+portList);
            if ((portList == null) || (portList.length() == 0))
            {
                continue;
            }
            String[] ports = portList.split(PORT_SPLIT_PATTERN);
            for (int pindex = 0; pindex < ports.length; pindex++)
            {
                String port = ports[pindex];
                if (port != null)
                {
                    port = port.trim();
                    // Drops the empty pieces that a leading bracket or adjacent separators
                    // produce.
                    if (port.length() != 0)
                    {
                        portVector.addElement(port);
                    }
                }
            }
        }
    }
    
    /**
     * Create a virtual host file for the currently selected HTTP port
     */
    protected static boolean setupVirtualHostFile(int adminPortValue)
    {

        // Must run before the file is written, because the wildcard line is built from the vectors
        // it fills.
        setupKnownWebPorts();

        //
        // Build a new properties file in the admin area
        //
        String existingVHName = System.getProperty(EXISTING_VH_PROPERTY);
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "setupVirtualHostFile", "Existing virtual host from property: "+existingVHName);
        File existingVH = null;
        // An unset or empty property means there is no old file to copy, so the new file gets only
        // the generated entries.
        if ((existingVHName != null) && (existingVHName.length() > 0))
        {
            existingVH = new File(existingVHName);
        }
        File newVH = getPrivateVirtualHostFile();
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "setupVirtualHostFile", "New virtual host file"+newVH.getAbsolutePath());
        //
        // Remember the wildcard value, and move it out of line so that
        // it is written last
        //
        String wildcardValue = null;

        try
        {
            // FileWriter creates or truncates the file; if it cannot be opened, the catch below
            // returns false.
            PrintWriter vhOS = new PrintWriter(new FileWriter(newVH));
            if ( (existingVH != null) && (existingVH.exists()) ) 
            {
                LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "setupVirtualHostFile", "Copying existing virtual host file ");
                // Copy over any entries in the old file
                Properties existingProperties = new Properties();
                existingProperties.load(new FileInputStream(existingVH));
                Enumeration<String> propertyNames = (Enumeration<String>)existingProperties.propertyNames();
                while (propertyNames.hasMoreElements()) 
                {
                    String propertyName = (String)propertyNames.nextElement();
                    propertyName = propertyName.trim();
                    String propertyValue = existingProperties.getProperty(propertyName);
                    propertyValue = propertyValue.trim();
                    if ((propertyName == null) || (propertyName.length() == 0))
                    {
                        continue;
                    }
                    //
                    // Look for the old wildcard value and skip it
                    //
                    
                    if (!propertyName.startsWith ("/"))
                    {
                        vhOS.print(propertyName);
                        vhOS.print("=");
                        vhOS.println(propertyValue);
                    }
                    else if (propertyName.equals("/*"))
                    {
                        // The old value is only kept to show that a wildcard existed; its content
                        // is not reused, because the line is rebuilt from the known ports.
                        wildcardValue = propertyValue;
                    }
                    else
                    {
                        vhOS.print(propertyName);
                        vhOS.print("=");
                        vhOS.println(propertyValue);
                    }
                }
            }
            vhOS.println();
            vhOS.println ("# The following entries are dynamically added");
            vhOS.println ("# during startup processing");
            vhOS.println();
            //
            // Add in the admin server information
            //
            for (int lindex=0; lindex < _lwiAdminApps.length; lindex++)
            {
                vhOS.print(_lwiAdminApps[lindex]); 
                vhOS.print("=");
                // With admin port 9000 this writes "/LWIApplication=9000", "/LWIDeploy=9000" and
                // "/HAService=9000".
                vhOS.println(""+adminPortValue); 
            }
            //
            // put back the wildcard entries last, if they were there before
            //
            int numWildcardPorts = _normalWebPorts.size()+_secureWebPorts.size();
            String separator = "";
            if ((wildcardValue != null) && (numWildcardPorts > 0))
            {
                vhOS.print("/*");
                vhOS.print("=");
                vhOS.print("*:");
                if (numWildcardPorts > 1)
                {
                    vhOS.print("[");
                }
                for (int vindex=0; vindex < 2; vindex++)
                {
                    Vector<String> portsToPrint;
                    if (vindex == 0)
                    {
                        portsToPrint = _normalWebPorts;
                    }
                    else
                    {
                        portsToPrint = _secureWebPorts;
                    }
                    for (String port : portsToPrint)
                    {
                        vhOS.print(separator);
                        vhOS.print(port);
                        // The separator is shared by both passes, so a comma also goes between the
                        // last plain port and the first secure port.
                        separator = ",";
                    }
                }
                if (numWildcardPorts > 1)
                {
                    vhOS.print("]");
                }
                vhOS.println();
            }
            vhOS.close();
        }
        catch (Exception e)
        {
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupVirtualHostFile", AdminSetup.labels.getString("ERROR_CONVERTING_ADMIN_PORT")+" "+e.toString());
            // On failure the vhost property still names the old file.
            return false;
        }

        // Redirecting the property makes later readers use the merged file instead of the original
        // one.
        System.setProperty(EXISTING_VH_PROPERTY, newVH.getAbsolutePath());
        return true;
    }

    /* Test entry point */
    public static void main (String [] args) throws Exception
    {
        LaunchLWI.logger = Logger.getLogger( "" );
        // args[0] names the existing virtual host file to merge, and 1000 stands in as the admin
        // port.
        System.setProperty(EXISTING_VH_PROPERTY, args[0]);
        setupVirtualHostFile(1000);
        System.out.println("Writing to: "+getPrivateVirtualHostFile().getAbsolutePath());
    }
}
