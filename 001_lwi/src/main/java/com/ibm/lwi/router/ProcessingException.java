/*
 * Checked exception raised by the router's processing steps. It keeps its cause both as the
 * standard cause and in a separate field.
 */
package com.ibm.lwi.router;

public class ProcessingException extends Exception {

	private static final long serialVersionUID = 1L;


	static String copyright() {
		return Copyright.IBM_COPYRIGHT;
	}

	
	/**
	 * Set only by the constructors that take a cause; null for the others.
	 */
	private Throwable mInnerException = null;


	public ProcessingException() {
	}


	public ProcessingException(String pMessage) {
		super(pMessage);
	}


	public ProcessingException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		mInnerException = pCause;
	}


	public ProcessingException(Throwable pCause) {
		super(pCause);
		mInnerException = pCause;
	}

	public Throwable getInnerException(){
		return mInnerException;
	}


}
