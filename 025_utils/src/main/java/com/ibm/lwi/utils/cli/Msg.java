package com.ibm.lwi.utils.cli;

import com.ibm.lwi.security.utils.Formatter;

import java.util.ResourceBundle;

/**
 * A simple formatter to print message strings
 * Expects [<bundle name>] <message key>
 *
 */
public class Msg  {
    
    public static final String  _sccs_id  = "@(#)73        1.7  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/Msg.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:41";
    
    public static Formatter formatter = null;

    static {
	// Loaded once when the class initialises. A missing bundle fails class loading.
	ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils");
	formatter = new Formatter(resourceBundle);	    
    }

    /**
     * Prints the message for the given key, either from the default bundle
     * or from the bundle named in the first argument.
     */
    public static void main(String[] argv) {
	// With one argument the key is looked up in the default LWIUtils bundle. Otherwise argv[0]
	// names the bundle and argv[1] the key. Any arguments after those are ignored.
	if (argv.length == 1){
	    System.out.println(formatter.getString(argv[0]));
	}
	else {
	    ResourceBundle resourceBundle = ResourceBundle.getBundle(argv[0]);
	    Formatter newFormatter = new Formatter(resourceBundle);
	    System.out.println(newFormatter.getString(argv[1]));
	}
    }
}
