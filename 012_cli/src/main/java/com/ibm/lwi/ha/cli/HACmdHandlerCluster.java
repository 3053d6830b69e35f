package com.ibm.lwi.ha.cli;

import com.ibm.lwi.utils.cli.IAction;
import com.ibm.lwi.utils.cli.PairedAction;

/**
 * This class handles cluster management.
 */
public class HACmdHandlerCluster extends HACmdHandler{

	private static final String CLASS_NAME = HACmdHandlerCluster.class.getName();

	private static final String MSG_USAGE = "ALR1555E_HACLUSTER_USAGE";
	private static final String SERVLET_URL = "/HAService/hacli?type=cluster";
	
	public static final String ACTION_SET_PROPERTIES = "-setProperties";
	public static final String ACTION_CLEAN = "-clean";
	public static final String ACTION_DUMP = "-dump";
	public static final String ACTION_WAKE = "-wake";
	public static final String ACTION_SHUTDOWN = "-shutdown";
	
	/**
	 * Array order matters: INDEX_SET_PROPERTIES below points into it by position.
	 */
	private final IAction[] actions = {
		new PairedAction(ACTION_SET_PROPERTIES),
		new PairedAction(ACTION_CLEAN, false),
		new PairedAction(ACTION_DUMP, false),
		new PairedAction(ACTION_WAKE, false),
		new PairedAction(ACTION_SHUTDOWN, false)
	};
	
	/**
	 * Must match the position of the setProperties action in the actions array.
	 */
	private static final int INDEX_SET_PROPERTIES = 0;

	/**
	 * Creates a Cluster Administration management instance.
	 */
	public HACmdHandlerCluster(){
		// Unlike the other handlers, the properties key here is the action name itself, so the
		// value following -setProperties is read as a properties file.
		super(ACTION_SET_PROPERTIES);
		logger.entering(CLASS_NAME, "HACmdHandlerCluster");
		logger.exiting(CLASS_NAME, "HACmdHandlerCluster");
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
	 * @param args provides the ordered set of arguments formatted according to {@link HACmdHandlerCluster#ACTION_SET_PROPERTIES}.
     * @return 0 if successful, a non-zero code if not.
	 */
	public int start(String[] args) {

		logger.entering( CLASS_NAME, "start", args);
		// Only setProperties gets this validator; the other cluster actions carry no properties
		// file.
		actions[INDEX_SET_PROPERTIES].setValidator(this); // registers this calling object
		int res = start(actions, args, MSG_USAGE);
		logger.exiting( CLASS_NAME, "start", new Integer(res));
		return res;
	}
	
	/**
	 * Runs the processing from a command line context.
	 * @param args provides the ordered set of arguments formatted according to {@link HACmdHandlerCluster#ACTION_SET_PROPERTIES}.
	 */
	public static void main(String[] args) {
		// The process exit code is the value from start: 0 for success or usage, nonzero
		// otherwise.
		int res = new HACmdHandlerCluster().start(args);
		System.exit(res);
	}
}
