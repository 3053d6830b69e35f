/*
 * Abstract base for the command-line handlers. start either prints usage or looks up the action
 * named by the first argument, validates it, runs it through the inherited start, and prints a
 * localized error if any step fails. validateParam is the IActionValidator hook that subclasses
 * register on their actions: for the configured properties key it turns the named file into a
 * string, and any other value passes through unchanged. Messages are looked up by ID in a resource
 * bundle, and the ID itself is the fallback text.
 */
package com.ibm.lwi.ha.cli;

import com.ibm.lwi.utils.cli.CmdHandler;
import com.ibm.lwi.utils.cli.IAction;
import com.ibm.lwi.utils.cli.IActionValidator;
import com.ibm.lwi.utils.cli.ICmdHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <h4>Description</h4> 
 * This class handles high-level processing of the command line requests.
 * This includes:
 * <ul>
 * <li>Specific <code>actions</code> to be run</li>
 * <li>All actions must be of type {@link IAction}</li>
 * <li>Zero or more required <code>parameters</code> must be specified
 * <li>Specific servlet <code>url</code> to be used in the back-end call
 * <li>If valid, request is executed against the specific servlet URL.<br>  
 * </ul>
 */
public abstract class HACmdHandler extends CmdHandler implements ICmdHandler, IActionValidator{
	
	private static final String CLASS_NAME = HACmdHandler.class.getName();

	static Logger logger = Logger.getLogger(HACmdHandler.class.getPackage().getName());

	private static final String RESOURCE_BUNDLE = "com.ibm.lwi.ha.cli.nls.Messages";
	/**
	 * getMessage passes this to the three-argument overload, which loads the bundle by name
	 * whenever the value it receives is null.
	 */
	private static ResourceBundle messages;
	
	public static final String ERR_FILE_NOT_FOUND = "ALR1550E_FILE_NOT_FOUND";
	public static final String ERR_FILE_IO_ERROR = "ALR1551E_FILE_IO_ERROR";
	public static final String ERR_PROPS_FILE_EMPTY = "ALR1552E_PROPS_FILE_EMPTY";
	public static final String ERR_ACTION_NOT_VALID = "ALR1553E_ACTION_NOT_VALID";
	public static final String ERR_ACTION_RUN_FAILED = "ALR1554E_ACTION_RUN_FAILED";

	/**
	 * Parameter key whose value is a file path; validateParam replaces that path with the file's
	 * contents.
	 */
	private String propertiesKey;

	public HACmdHandler(String propertiesKey){
		logger.entering( CLASS_NAME, "HACmdHandler", propertiesKey);
		this.propertiesKey = propertiesKey;
		logger.exiting( CLASS_NAME, "HACmdHandler");
	}

	public abstract IAction[] getActions();

	public abstract String getServletURL();
	
	public int start(IAction[] actions, String[] args, String msgUsage){

		logger.entering( CLASS_NAME, "start");
		// A usage request returns 0 before args[0] is ever read.
		if (isShowUsage(args)) {
			System.out.println(getMessage(msgUsage));
			logger.exiting( CLASS_NAME, "start");
			return 0;
		}

		IAction action = null;
		// 3 is the result when no action matches args[0] or its validation fails; validate runs
		// only when the lookup found an action.
		int res = 3;
		if ((action = getAction(actions, args[0])) != null && action.validate(args)){
			res = start(action, this);
			if (res != 0) {
				System.err.println(getMessage(ERR_ACTION_RUN_FAILED, args[0]));
			}
		} else {
			System.err.println(getMessage(ERR_ACTION_NOT_VALID, args[0]));
		}
		logger.exiting( CLASS_NAME, "start");
		return res;
	}

	/* (non-Javadoc)
	 * @see com.ibm.lwi.utils.cli.IActionValidator#validateParam(com.ibm.lwi.utils.cli.IAction, java.lang.String, java.lang.String)
	 */
	public String validateParam(IAction action, String key, String val) {
		logger.entering( CLASS_NAME, "validateParam", new Object[]{key, val});
		String res = null;
		if (key.equals(propertiesKey)){
			if (logger.isLoggable(Level.FINE)){
				logger.fine(propertiesKey + " = " + val);
			}
			try {
				// If either exception is caught, res stays null after the error is printed.
				res = propertiesToString(val);
			} catch (FileNotFoundException fnfe) {
				System.err.println(getMessage(ERR_FILE_NOT_FOUND, val)); 
			} catch (IOException ioe) {
				System.err.println(getMessage(ERR_FILE_IO_ERROR, val));
				
			}
			
			// An empty result is reported and then made null, just like a read failure.
			if (res != null && res.length() == 0) { // i.e. Empty Properties file
				System.err.println(getMessage(ERR_PROPS_FILE_EMPTY, val));
				res = null;
			}
		} else {
			res = val;
		}
		
		logger.exiting( CLASS_NAME, "validateParam", res);
		return res;
	}
	
	private static String getMessage(String msgID){
		return getMessage(msgID, messages, RESOURCE_BUNDLE);
	}

	private static String getMessage(String msgID, String param1){
		MessageFormat form = new MessageFormat(getMessage(msgID));
		// The message's {0} placeholder receives param1.
		String res = form.format(new Object[]{param1, null});
		return res;
	}

	/**
	 * Any Throwable from loading the bundle or looking up the key leaves msgID as the result, so a
	 * missing key prints the raw ID. Assigning resource changes only the local copy, not the
	 * static field.
	 */
	private static String getMessage(String msgID, ResourceBundle resource, String resourceName){
		String res = msgID;
		try {
			if(resource == null)
				resource = ResourceBundle.getBundle(resourceName);
			res = resource.getString(msgID);
		} catch (Throwable e){
		}
		return res;
	}
}
