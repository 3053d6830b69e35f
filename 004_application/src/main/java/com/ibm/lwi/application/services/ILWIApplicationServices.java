package com.ibm.lwi.application.services;

// ***************************************************************************
// ILWIApplicationServices
//  @(#)10        1.6  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/services/ILWIApplicationServices.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:10
// ***************************************************************************
public interface ILWIApplicationServices {

	/**
	 * SCCS Identifier for version and date
	 */
	public static final String _sccs_id = "@(#)10        1.6  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/services/ILWIApplicationServices.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:10";

	/**
	 * Stops the application
	 */
	public void stop();

	/**
	 * Returns the status of the application
	 * @return the status of the application
	 */
	public String status();

	/**
	 * Returns the time the server was started
	 * @return the time the server was started
	 */
	public long timeStarted();
	
	/**
	 * Returns the error message
	 * @return the error message
	 */
	public String getErrorMsg();
	
	/**
	 * Restarts the application
	 */
	public void restart();
	
}
