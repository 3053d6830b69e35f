/*
 * Checked exception raised when more than one container remains after a shutdown or clear wait.
 */
package com.ibm.lwi.hacoreservices;

public class NotAllContainersStopped extends Exception {
	
	private static final long serialVersionUID = 1L;

	public NotAllContainersStopped(){
		super();
	}
	public NotAllContainersStopped(String message){
		super(message);
	}
}
