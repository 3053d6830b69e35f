/*
 * One processing step applied to a router connection.
 */
package com.ibm.lwi.router;

public interface IProxyNode {

	public void process(IRouterConnection pContext) throws ProcessingException;

}
