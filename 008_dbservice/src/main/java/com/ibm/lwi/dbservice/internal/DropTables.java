/*
 * Drops the ActiveInstance, Bundle, ClusterNode and ClusterInfo tables in schema SEMA. It uses one
 * connection from a DataSource found by JNDI name. Before each drop it runs a SELECT on the table,
 * so a table that is missing is logged and skipped. The constructor fills the table list, and
 * dropTables walks it in order with one Statement.
 */
package com.ibm.lwi.dbservice.internal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DropTables {
	
	
	final static Class<DropTables> CLASS = DropTables.class; 
	final static String CLASS_NAME = CLASS.getName(); 
	final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
	private static final String JNDI_NAME = "jdbc/ProxyDS";
	private static final String APP_ID = "HalwiDerby";
	private static String DROP_TABLE = "DROP TABLE SEMA.";
	private static String SELECT_TABLE = "SELECT * FROM SEMA.";
	
	/**
	 * Static and filled by every constructor call, so a second DropTables appends the four names
	 * again; the repeated names then fail the SELECT probe and each is logged as missing.
	 */
	private static ArrayList<String>tablesList = new ArrayList<String>(); 
	
	public DropTables(){
		tablesList.add("ActiveInstance");
		tablesList.add("Bundle");
		tablesList.add("ClusterNode");
		tablesList.add("ClusterInfo");
	}
	
	private Connection getConnection() throws Exception{
		final String method="getConnection";
		InitialContext ctx = new InitialContext();
		DataSource ds = null;
		try{
			ds = (DataSource)ctx.lookup(JNDI_NAME);
		}
		catch (ClassCastException cx){
			if (LOGGER.isLoggable(Level.SEVERE)){
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method," Failed to create connection to the Data Base!!!");
			}
			throw new RuntimeException("Not supported object type. Must be of type Datasource");
		}
		// Connects as APP_ID with a null password.
		return ds.getConnection(APP_ID, null);
	}

	public void dropTables () throws SQLException{
		final String method="dropTables";
		Connection con=null;
		Statement st = null;
		// Holds the last table that passed the probe, so the failure log shows null if the
		// exception comes before any drop, e.g. from getConnection.
		String droppedTable = null;
		// The first exception stops the whole loop and is logged. The tables that follow are
		// left in place, and the exception is passed on to the caller.
		try {
			con = getConnection();
			st = con.createStatement();			
			for (String table : tablesList){
				if (tableExist(st, table)){
					droppedTable=table;
					if (LOGGER.isLoggable(Level.INFO)){
						LOGGER.logp(Level.INFO, CLASS_NAME, method," Dropping table: " + table);
					}		
					String dropTable = DROP_TABLE + table;
					st.executeUpdate(dropTable);						
				}
				else{
					if (LOGGER.isLoggable(Level.SEVERE)){
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method,"Table: " + table + " does not exist in the Data Base!!!");
					}
				}
			}				
		}
		catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)){
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method," Failed to drop table: "+ droppedTable + "!!!");
			}	
			// Non-SQL exceptions, such as a JNDI naming error or the RuntimeException from
			// getConnection, are wrapped so the method only throws SQLException.
			throw (e instanceof SQLException) ? (SQLException) e : new SQLException(e);
		}
		finally{
			  // close() here can throw SQLException, which dropTables also propagates.
			  if (st != null) {
				  st.close();
			  }
			  if (con != null) {
				   con.close();
			  }
		}
	}
	
	/**
	 * Any SQLException from the probe query is read as "table does not exist", whatever its cause.
	 */
	private boolean tableExist(Statement statement, String table)   {
	    final String checkTable = SELECT_TABLE + table;
	    try {
		      ResultSet rs = statement.executeQuery(checkTable);
		      // The result rows are never read; only whether the query succeeds matters.
		      rs.close();
		      return true;
	    }
	    catch (SQLException e) {
	      return false;
	    }
	}	
}
