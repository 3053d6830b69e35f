/*
 * Runs a routed request and then exposes the response code, headers and body.
 */
package com.ibm.lwi.router;

import com.ibm.lwi.router.transport.UnsupportedMethodException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface IRequestExecuter {
	
	/**
	 * Reads the request from the connection; the response getters apply once this has run.
	 */
	public void execute(IRouterConnection pData) throws IOException, UnsupportedMethodException, ProcessingException;
	
	public List<String> getResponseHeaderNames();
	
	public List<String> getResponseHeader(String pHeaderName);
	
	public int getResponseCode();
	
	public InputStream getResponseInputStream() throws IOException;

}
