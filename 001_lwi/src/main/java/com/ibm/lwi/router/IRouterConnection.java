/*
 * Per-request state shared by the router's processing steps. The request side gives access to the
 * servlet request, its body, a changeable destination URI and the start time. The response side
 * carries the status, headers, body and content length, an error source, the sent-byte count, the
 * target cluster id and cookies set by the router.
 */
package com.ibm.lwi.router;

import com.ibm.lwi.ApplicationClusterID;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public interface IRouterConnection {
	
	//request part
	public HttpServletRequest getServletRequest();
	
	public InputStream getRequestInputStream() throws IOException;
	
	public URI getDestination();
	
	public void setDestination(URI pDestination);
	
	public Date getStartProcessing();
	
	//Response part
	public int getResponseCode();
	
	public void setResponseCode(int pResponseCode);
	
	public InputStream getResponseInputStream() throws IOException;
	
	public List<String>  getResponseHeader(String pHeaderParam);
	
	public List<String> getResponseHeaderNames();
	
	public int getContentLength();
		
	/**
	 * Attaches the executor whose results supply the response data.
	 */
	public void setExecuter(IRequestExecuter pExecuter);
	
	/**
	 * Count of response bytes written so far, set by whichever step streams the body.
	 */
	public int getSentBytes();
	
	public void setSentBytes(int pSentBytes);
	
	public String getErrorSource();
	
	public void setErrorSource(String pErrorSource);
	
	public ApplicationClusterID getApplicationClusterID();
	
	public void setApplicationClusterID(ApplicationClusterID pApplicationID);
	
	/**
	 * Cookies the router adds, keyed by a string.
	 */
	public Map<String, Cookie> getRouterCookies();
	
	public void addRouterCookie(Cookie pCookie);

}
