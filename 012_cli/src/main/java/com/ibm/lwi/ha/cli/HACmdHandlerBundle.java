package com.ibm.lwi.ha.cli;

import com.ibm.lwi.utils.cli.IAction;
import com.ibm.lwi.utils.cli.PairedAction;

/**
 * This class handles bundle management.
 */
public class HACmdHandlerBundle extends HACmdHandler{
	private static final String CLASS_NAME = HACmdHandlerBundle.class.getName();

	private static final String MSG_USAGE = "ALR1557E_HABUNDLE_USAGE";
	private static final String SERVLET_URL = "/HAService/hacli?type=bundle";
	
	public static final String ACTION_ADD = "-add";
	public static final String ACTION_SET_PROPERTIES = "-setProperties";
	public static final String ACTION_DELETE = "-delete";
	public static final String ACTION_START = "-start";
	public static final String ACTION_STOP = "-stop";
	
	public static final String PARAM_CONTAINER_NAME = "-containerName";
	public static final String PARAM_PROPERTIES_FILE = "-propertiesFile";
	public static final String PARAM_VERSION = "-version";

	/**
	 * Array order matters: INDEX_ADD and INDEX_SET_PROPERTIES below point into it by position.
	 */
	private final IAction[] actions = {
		new PairedAction(ACTION_ADD, true, new String[]{PARAM_VERSION, PARAM_PROPERTIES_FILE}),
		new PairedAction(ACTION_SET_PROPERTIES, true, new String[]{PARAM_VERSION, PARAM_PROPERTIES_FILE}),
		new PairedAction(ACTION_DELETE, true, new String[]{PARAM_VERSION}),
		new PairedAction(ACTION_START, true, new String[]{PARAM_VERSION, PARAM_CONTAINER_NAME}),
		new PairedAction(ACTION_STOP, true, new String[]{PARAM_VERSION, PARAM_CONTAINER_NAME})
	};
	
	/**
	 * Must match the position of the add action in the actions array.
	 */
	private static final int INDEX_ADD = 0;
	/**
	 * Must match the position of the setProperties action, the other action that takes a
	 * properties file.
	 */
	private static final int INDEX_SET_PROPERTIES = 1;

	/**
	 * Creates a Bundle Administration management instance.
	 */
	public HACmdHandlerBundle(){
		// Validation turns the value after -propertiesFile into the file's contents.
		super(PARAM_PROPERTIES_FILE);
		logger.entering(CLASS_NAME, "HACmdHandlerBundle");
		logger.exiting(CLASS_NAME, "HACmdHandlerBundle");
	}
	
	/**
	 * Provides the servlet URL for use in methods calls
	 * @return a String representation of the url.
	 */
	public String getServletURL() {
		logger.entering( CLASS_NAME, "getServletURL");
		logger.exiting( CLASS_NAME, "getServletURL", SERVLET_URL);
		return SERVLET_URL;
	}

	public IAction[] getActions() {
		logger.entering( CLASS_NAME, "getActions");
		logger.exiting( CLASS_NAME, "getActions", actions);
		return actions;
	}
	
	/**
	 * Starts the execution of the command line arguments.
	 * @param args provides the ordered set of arguments formatted according to {@link HACmdHandlerBundle#PARAM_VERSION}
	 * or {@link HACmdHandlerBundle#PARAM_PROPERTIES_FILE}.
     * @return 0 if successful, a non-zero code if not.
	 */
	public int start(String[] args) {
		logger.entering( CLASS_NAME, "start", args);
		// Only add and setProperties get this validator, since they are the only actions that
		// carry a properties file.
		actions[INDEX_ADD].setValidator(this); // registers this calling object
		actions[INDEX_SET_PROPERTIES].setValidator(this); // registers this calling object
		// Delegates to the shared handler, which picks the action from args[0].
		int res = start(actions, args, MSG_USAGE);
		logger.exiting( CLASS_NAME, "start", new Integer(res));
		return res;
	}
	
	/**
	 * Runs the processing from a command line context.
	 * @param args provides the ordered set of arguments formatted according to {@link HACmdHandlerBundle#PARAM_VERSION}
	 * or {@link HACmdHandlerBundle#PARAM_PROPERTIES_FILE}.
	 */
	public static void main(String[] args) {
		// The process exit code is the value from start: 0 for success or usage, nonzero
		// otherwise.
		int res = new HACmdHandlerBundle().start(args);
		System.exit(res);
	}
}
