/*
 * Checked exception thrown when a requested SR log file name is rejected.
 */
package com.ibm.lwi.hacoreservices;

public class IllegalSRLogFileName extends Exception {
	
	private static final long serialVersionUID = 1L;

	public IllegalSRLogFileName(){
		super();
	}
	public IllegalSRLogFileName(String message){
		super(message);
	}
}
