/*
 * Holds a return code that incErrorCounter sets to PROPERIES_ERROR while counting its calls.
 */
package com.ibm.lwi.dbservice.internal;

import com.ibm.lwi.dbservice.DBService;

public class PropertiesError {

	private int	error_count = 0;
	public DBService.DbReturnCode rc = new DBService.DbReturnCode(); 
	
	public void incErrorCounter (){
		error_count++;		
		rc.setErrorId(DBService.DbReturnCodeKey.PROPERIES_ERROR);	
	}
}
