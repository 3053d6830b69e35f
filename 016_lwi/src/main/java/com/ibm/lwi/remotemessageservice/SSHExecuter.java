package com.ibm.lwi.remotemessageservice;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>{@link SSHExecuter}<code> is a static helper which executes SSH commands from the local machine on
 * remote machines
 */
public class SSHExecuter {
  static final Class<SSHExecuter> CLASS = SSHExecuter.class;
  static final String CLASS_NAME = CLASS.getName();
  static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
  
  /** This method executes the SSH command passed remotely on a specific host 
   * 
   * @param hostname the hostname of the remote server where the SSH command needs to be executed
   * @param commandToExecute this command string will be directly passed to the local SSH client command for execution, and the command string 
   *                             should be a complete self sufficient SSH command which can be run directly on the local command line.
   * @param username this is optional parameter and if a specific username needs to be passed specify the username or else provide as null.
   * @param containerName the container name on which this command will be executed
   * @param start  indicates whether a container is started or stopped
   * 
   * @return the exit value of the command (0 if it is still running after one second), or -1 if it could not be executed
   */
  public static int executeSSHCommand(String hostname, String commandToExecute, String username, String containerName, boolean start) {
    // With -f, ssh goes to the background before running the remote command. The local process may
    // therefore still be alive when its exit value is sampled.
    String command = "ssh -f ";
    String logFile = "../../logs/" + containerName + ".log";
    
    try {
      // The separator suffix stops a sibling directory such as "logs2" from passing the prefix
      // test.
      String logDir = new File("../../logs/").getCanonicalPath() + File.separator;
      // Rejects names that resolve outside the logs directory. For example, "../x" gives
      // "../../logs/../x.log", which lies one level above logs.
      if( !new File(logFile).getCanonicalPath().startsWith(logDir) ) {
        if(LOGGER.isLoggable(Level.SEVERE))
          LOGGER.logp(Level.SEVERE, CLASS_NAME, "executeSSHCommand", "Invalid container name " + containerName);
        return -1;
      }
    } catch( IOException e ) {
      if(LOGGER.isLoggable(Level.SEVERE))
        LOGGER.logp(Level.SEVERE, CLASS_NAME, "executeSSHCommand", "Invalid container name " + containerName, e);
      return -1;
    }
    
    if( username != null && !"".equals(username) ) {
      command = command + " -l " + shellQuote(username);
    }
    // "--" ends ssh options, so a hostname starting with "-" is not read as a flag.
    // commandToExecute is inserted unquoted, and the redirection captures ssh's local output in
    // the log file.
    command = command + " -- " + shellQuote(hostname) + " " + commandToExecute + ">" + shellQuote(logFile) + " 2>&1";
    
    return executeCommand( command, containerName, start );
  }
  
  private static String shellQuote(String value) {
    // Wraps the value in single quotes and turns each embedded quote into '\''. For example, a'b
    // becomes 'a'\''b'. A null value becomes 'null'.
    return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
  }
  
  
  /** This method executes the command passed in string format on the local machine
   * 
   * @param command the command that needs to be executed
   * @param containerName the container name on which this command will be executed
   * @param start  indicates whether a container is started or stopped
   * 
   * @return the exit value of the command (0 if it is still running after one second), or -1 if it could not be executed
   */
  private static int executeCommand(String command, String containerName, boolean start) {
    String[]      remoteCommand = new String[3];
    // Runs through a shell so the quoting and redirection built above are interpreted.
    remoteCommand[0] = "/bin/sh";
    remoteCommand[1] = "-c";
    remoteCommand[2] = command;
    
    int exitCode = 0;
    
    final String commandType = (start)?"starting":"stopping";
    final String method = "executeCommand";
    
    try {
      Process  child = Runtime.getRuntime().exec( remoteCommand );
      // Waits a fixed one second, then samples the exit value once.
      Thread.sleep( 1000 );
      
      try {
        // Throws IllegalThreadStateException while the process is still running. That case is
        // reported as 0.
        exitCode = child.exitValue();
      } catch (IllegalThreadStateException e) {
    	if(LOGGER.isLoggable(Level.SEVERE))
    	    LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Exception in "+commandType+" container "+ containerName+" occurred. Not clear if operation succeeded.");
        
        exitCode = 0;
      }
      
      if( exitCode != 0 )
      {
    	  if(LOGGER.isLoggable(Level.SEVERE))
    		  LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "execution of command: " + command + " failed, exit value " + exitCode);
      }
      return exitCode;
    }
    catch( Exception e ){
      if(LOGGER.isLoggable(Level.SEVERE))
    	LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not execute command " + command, e); 
      // Also reached when the sleep is interrupted or exec fails.
      return -1;
    }
  }
}
