/*
 * Timer task for one database method call. When it fires, it acts only if that method's name is
 * still a key in DBServiceLowLevelImpl.methodsTimeoutFlag. In that case it prints and logs a
 * timeout, then calls the timeout form of logErrorAndCloseContainer, which unregisters the
 * service.
 */
package com.ibm.lwi.dbservice.internal;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeoutTask extends TimerTask {
	private String methodName = null;
	
	final static Class<TimeoutTask> CLASS = TimeoutTask.class;  
	final static String CLASS_NAME = CLASS.getName();  
	final static 	Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	public TimeoutTask (String methodName){
		this.methodName = methodName;
	}

	public void run() {
		if (DBServiceLowLevelImpl.methodsTimeoutFlag.containsKey(methodName)){
			System.out.println("\n-------> Timeout for: " + methodName + " Time: "+ System.currentTimeMillis());

			if (LOGGER.isLoggable(Level.SEVERE)){
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "TimeoutTask", "DB service "+ methodName + " exceeded its timeout and failed to return in time.!!!");
			}

			DBServiceImpl.logErrorAndCloseContainer(methodName);
		}
	}
}
