package com.ibm.lwi.application.services;

/**
 *  Classes that implement the ILWIApplicationServices interface stop, restart and
 *  report the state of the LWI runtime.
 */
public interface ILWIApplicationServices {
    /**
     * Version identification string; not used by the methods of this interface.
     */
    final static String _sccs_id = "@(#)10        1.7  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/services/ILWIApplicationServices.java, lwi, 53lwi811, 1236A_53lwi811 8/31/12 15:27:07"; //$NON-NLS-1$

    /**
     * stop
     * <p>Shutdown LWI </p>     
     */
    public void stop();
    
    /**
     * status
     * <p>Get the current LWI status</p>
     */    
    public String status();

    /**
     * timeStarted
     * <p>Get the time LWI was started</p>
     */    
	public long timeStarted();

	/**
	 * getErrorMsg
	 * <p>Get the error message text</p>
	 */
	public String getErrorMsg();

	/**
	 * restart
	 * <p>Restart LWI.</p>
	 * 
	 */
	public void restart();
	
	/**
	 * Registers a Thread started and joined during shutdown, before the runtime is released.
	 */
	public void addStopListener(Thread listenThread);
}
