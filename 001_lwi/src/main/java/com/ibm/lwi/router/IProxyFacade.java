/*
 * Entry point that takes a servlet request and writes its response.
 */
package com.ibm.lwi.router;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IProxyFacade {
	
	public void process(HttpServletRequest pRequest, HttpServletResponse pResponse);

}
