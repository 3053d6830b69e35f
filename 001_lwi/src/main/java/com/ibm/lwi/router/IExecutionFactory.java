/*
 * Produces a request executor bound to a given router connection.
 */
package com.ibm.lwi.router;

public interface IExecutionFactory {
	
	public IRequestExecuter getExecutor (IRouterConnection connection);

}
