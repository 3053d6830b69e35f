/*
 * Checked exception for router failures. It stores its cause both in the standard chain and in an
 * extra field.
 */
package com.ibm.lwi.router;

public class RouterException extends Exception{
	
	private static final long serialVersionUID = 1L;


	static String copyright() {
		return Copyright.IBM_COPYRIGHT;
	}

	
	/**
	 * Filled in only when a cause is passed; otherwise it stays null.
	 */
	private Throwable mInnerException = null;


	public RouterException() {
	}


	public RouterException(String pMessage) {
		super(pMessage);
	}


	public RouterException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		mInnerException = pCause;
	}


	public RouterException(Throwable pCause) {
		super(pCause);
		mInnerException = pCause;
	}

	public Throwable getInnerException(){
		return mInnerException;
	}


}
