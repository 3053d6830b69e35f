package com.ibm.lwi.ha.cli;

import com.ibm.lwi.utils.cli.IAction;
import com.ibm.lwi.utils.cli.PairedAction;

/**
 * This class handles container management.
 */
public class HACmdHandlerContainer extends HACmdHandler{

	private static final String CLASS_NAME = HACmdHandlerContainer.class.getName();

	private static final String MSG_USAGE = "ALR1556E_HACONTAINER_USAGE";
	private static final String SERVLET_URL = "/HAService/hacli?type=container";
	
	public static final String ACTION_SET_PROPERTIES = "-setProperties";
	public static final String ACTION_DELETE = "-delete";
	public static final String ACTION_START = "-start";
	public static final String ACTION_STOP = "-stop";

	public static final String PARAM_PROPERTIES_FILE = "-propertiesFile";

	/**
	 * Array order matters: INDEX_SET_PROPERTIES below points into it by position.
	 */
	private final IAction[] actions = {
		new PairedAction(ACTION_SET_PROPERTIES, true, new String[]{PARAM_PROPERTIES_FILE}),
		new PairedAction(ACTION_DELETE),
		new PairedAction(ACTION_START),
		new PairedAction(ACTION_STOP)
	};
	
	/**
	 * Must match the position of the setProperties action in the actions array.
	 */
	private static final int INDEX_SET_PROPERTIES = 0;

	/**
	 * Creates a Container Administration management instance.
	 */
	public HACmdHandlerContainer(){
		// Validation turns the value after -propertiesFile into the file's contents.
		super(PARAM_PROPERTIES_FILE);
		logger.entering(CLASS_NAME, "HACmdHandlerContainer");
		logger.exiting(CLASS_NAME, "HACmdHandlerContainer");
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
	 * @param args provides the ordered set of arguments formatted according to {@link HACmdHandlerContainer#ACTION_SET_PROPERTIES}.
     * @return 0 if successful, a non-zero code if not.
	 */
	public int start(String[] args) {

		logger.entering( CLASS_NAME, "start", args);
		// Only setProperties gets this validator, as it is the one action declaring
		// -propertiesFile.
		actions[INDEX_SET_PROPERTIES].setValidator(this); // registers this calling object
		int res = start(actions, args, MSG_USAGE);
		logger.exiting( CLASS_NAME, "start", new Integer(res));
		return res;
	}
	
	/**
	 * Runs the processing from a command line context.
	 * @param args provides the ordered set of arguments formatted according to {@link HACmdHandlerContainer#ACTION_SET_PROPERTIES}.
	 */
	public static void main(String[] args) {
		// The process exit code is the value from start: 0 for success or usage, nonzero
		// otherwise.
		int res = new HACmdHandlerContainer().start(args);
		System.exit(res);
	}
}
