/*
 * Command-line entry that reads update-policy options, passes each one to a static setter of
 * UpdatePolicyServicesImpl, and then calls its parse method. Scanning the arguments records the
 * action (ADD is 1, DELETE is 2), plus the map pattern and the URL, each taken from the argument
 * that follows its flag.
 */
package com.ibm.lwi.utils.cli;

import com.ibm.lwi.deployment.services.UpdatePolicyServicesImpl;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;

import org.xml.sax.helpers.DefaultHandler;

public class UpdatePolicy extends DefaultHandler
{
    public static final String _sccs_id = "@(#)42        1.8  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/UpdatePolicy.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:45"; //$NON-NLS-1$
    
    public static Locale currentLocale = Locale.getDefault();
    public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils", currentLocale);  //$NON-NLS-1$

    private boolean debug = false;
  
  private static int ADD = 1;
  private static int DELETE = 2;
  private static int action;
  private static String pattern = null;
  private static String siteURL = null;
  public static String sep = String.valueOf(java.io.File.separatorChar);
  public static String INSTALL_DIR =".."+sep+".."+sep; //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * With '/' as separator this resolves to "../../update.images/update_policy.xml", relative to
   * the working directory.
   */
  public static String UPDATE_POLICY_XML =  INSTALL_DIR+"update.images"+sep+"update_policy.xml"; //$NON-NLS-1$ //$NON-NLS-2$
    
  private static String policyFile;

  private static PrintWriter out; 
  private static File tmpFile;
  private static File orgFile;
    
    /**
     * Exits the JVM with status 1 after printing, so the break statements after its calls never
     * run.
     */
    public static void Usage()
    {
        System.err.println(msgs.getString("ALR0435E_LWIUPDATEPOLICY_USAGE"));   //$NON-NLS-1$
        System.exit(1);
    }
    public static void main (String[] argv)
    {
      // The instance is not kept; everything after this uses static methods of the class.
      new UpdatePolicyServicesImpl();
      
        // For "-addURLMapPattern -urlMapPattern p", this calls setAction(1) and then
        // setMapPattern("p"); on the next pass "p" is compared against the flags and matches none.
        for (int x=0; x<argv.length; x++)
        {
            if (argv[x].equals("-help"))    //$NON-NLS-1$
            {
                Usage();
                break;                    
            }    
             if (argv[x].equals("-?"))           //$NON-NLS-1$
            {
                Usage();
                break;
            }     
            if (argv[x].equals("-addURLMapPattern"))    //$NON-NLS-1$
            {
                UpdatePolicyServicesImpl.setAction(ADD);
            }   
            
             else if (argv[x].equals("-removeURLMapPattern"))  //$NON-NLS-1$
            {
                UpdatePolicyServicesImpl.setAction(DELETE);
            }
  
            else if (argv[x].equals("-urlMapPattern"))   //$NON-NLS-1$
            {
                UpdatePolicyServicesImpl.setMapPattern(argv[x+1]);
            }
            else if (argv[x].equals("-url")) //$NON-NLS-1$
            {
                UpdatePolicyServicesImpl.setURL(argv[x+1]);
            }
        } 
        // Only the map pattern is checked before parse; the action and URL are not.
        if (UpdatePolicyServicesImpl.getMapPattern() == null)
        {
          Usage();
        }
        UpdatePolicyServicesImpl.parse();
    }
}
