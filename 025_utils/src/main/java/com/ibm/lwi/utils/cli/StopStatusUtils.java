package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileLock;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Command-line helper behind the stop, status and fullversion commands; the process exit code
 * carries the result. Mode flags and the lock thread are static, so only one command runs per JVM.
 */
class StopStatusUtils extends LWIUtils
{
    public static final String _sccs_id = "@(#)05        1.26  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/StopStatusUtils.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:45"; //$NON-NLS-1$

    private static final String LWISTOP_USAGE       = "ALR0404E_LWISTOP_USAGE";     //$NON-NLS-1$
    private static final String LWISTATUS_USAGE     = "ALR0405E_LWISTATUS_USAGE";   //$NON-NLS-1$
    private static final String UNKNOWN_PARAMETER   = "ALR0402E_UNKNOWN_PARAMETER"; //$NON-NLS-1$

    private static final String INACTIVE = "INACTIVE";  //$NON-NLS-1$

    private static boolean _isStatus  = false;
    private static boolean _isStop    = false;

    private static Thread  _lockThread = null;

    /**
     * @func showVersion
     *
     * @desc get the version data from "version.properties" file.
     *
     * @return int - status code (0 = SUCCESSFUL, 1 = FAILURE)
     */
    private static int showVersion()
    {
        int res = 1;

        try
        {
            // get the version.properties file
            char sep = java.io.File.separatorChar;
            // Resolved against the working directory, two levels up, so the result depends on
            // where the command is launched from.
            String versionFile = System.getProperty("user.dir") + sep+".."+sep+".."+sep+"version.properties";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

            File v = new File( versionFile);
            if (v.exists())
            {
                // Loads the file into the JVM system properties, which is where the build
                // properties printed below are read from.
                System.getProperties().load(new FileInputStream(v));

                System.out.println(
                   msgs.getString("PRODUCT_NAME") + " " +  //$NON-NLS-1$//$NON-NLS-2$
                   System.getProperty("com.ibm.lwi.buildversion") + "  " +  //$NON-NLS-1$//$NON-NLS-2$
                   msgs.getString("VENDOR_NAME") + "  " +  //$NON-NLS-1$//$NON-NLS-2$
                   System.getProperty("os.name") + "  " + //$NON-NLS-1$//$NON-NLS-2$
                   System.getProperty("os.arch") + "  " + //$NON-NLS-1$//$NON-NLS-2$
                   System.getProperty("com.ibm.lwi.buildlevel") + "-" + //$NON-NLS-1$//$NON-NLS-2$
                   System.getProperty("com.ibm.lwi.builddate") + " " + //$NON-NLS-1$//$NON-NLS-2$
                   System.getProperty("com.ibm.lwi.distribution"));    //$NON-NLS-1$


                res = 0;
            }
            else
                System.err.println(msgs.getString("ALR0406E_VERSION_FILE_ERROR")); //$NON-NLS-1$
        }
        catch (Throwable e)
        {
            System.err.println(msgs.getString("ALR0406E_VERSION_FILE_ERROR")); //$NON-NLS-1$
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Creates a thread which will block on the LWI lock file
     * so we know when LWI is shutting down.
     * If a lock thread is already alive it is returned instead.
     * This method returns immediately and the created thread is returned.
     */
    private static Thread createLockThread()
    {
    	// Reuses a live lock thread so repeated calls never stack a second waiter on the same lock
    	// file.
    	if (_lockThread != null && _lockThread.isAlive())
    		return _lockThread;
    	
    	Thread lockThread = new Thread()
    	{
    		public void run()
    		{
    			blockOnLWILock();
    		}
    	};
    	
    	// Daemon, so a thread still blocked on the lock does not keep the JVM alive once main
    	// exits.
    	lockThread.setDaemon(true);
        lockThread.start();
        
        return lockThread;
    }
    
    /**
     * Waits for LWI to stop BEFORE we send another stop request.
     * We check if it's stopped by checking to see if the lock thread
     * is alive or if the last modified time of the LWI lock file is updated.
     * 
     * This method loops until the lock thread ends or the lastModifiedTime changes.
     * 
     * @param lastModTime The lastModified time that we want to 'wait' on, i.e. whenever we see
     * that time change (or the lock thread is no longer running), we know that we can
     * ask for another stop.
     */
    public static void waitForLWIStop(long lastModTime)
    {
    	boolean needToPrintMessage = true;
    	
    	File processLockFile = getProcessLockFile();

    	JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "waitForLWIStop", "saved mod time=" + lastModTime + " current mod time=" + processLockFile.lastModified());  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$ 
    	
    	//If the file is gone, or the modification time has changed, we can leave.
    	if (!processLockFile.exists())
    	{
    		// A missing lock file counts as stopped, so there is nothing to wait for.
    		return;
    	}

    	// A changed time means the process was already restarted or stopped after the request, so
    	// another request may be sent.
    	if (processLockFile.lastModified() != lastModTime)
    	{
    		return;
    	}

    	// Loops with no upper bound: it exits only when the lock thread ends or the file time
    	// changes. It assumes createLockThread has already set _lockThread.
    	while (true)
    	{
    		try
        	{
    			//Wait at most 10 seconds, then check the lock file again.
    			_lockThread.join(10000);
        	}
        	catch (Exception e)
        	{
        	}
        	
        	//If the lock thread is no longer alive, then someone successfully stopped/started LWI
        	if (!_lockThread.isAlive())
        	{
        		return;
        	}

        	long currentModTime = processLockFile.lastModified();
        	
    		if (currentModTime !=  lastModTime)
    		{
                JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "waitForLWIStop", "Lock file modification time updated."); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        		return;
        	}
    		
    		// The waiting message is printed at most once, after the first 10 second wait.
    		if (needToPrintMessage)
    		{
    			 System.out.println(msgs.getString("ALR0439W_WAITING_FOR_LWI_STOP"));  //$NON-NLS-1$
    			 needToPrintMessage = false;
    		}
    	}
    }
    
    private static void blockOnLWILock()
    {
    	RandomAccessFile raf;
    	FileLock lock;
    	
    	JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "blockOnLWILock", "Blocking on LWI lock.");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    	File processLockFile = getProcessLockFile();
    	try
    	{
    		//Block on the lock from the running LWI process.
    		//we want to open with read write otherwise we get bad file handle
			raf = new RandomAccessFile(processLockFile, "rw");
			// Blocks until the running process releases its exclusive lock. When this returns, the
			// holder has exited or released the lock.
			lock = raf.getChannel().lock();
			
			//Shouldn't get here until the lock is available again.
			//If so, then LWI is down.
			lock.release();
			// The lock is released right away; it is only taken to detect that the holder is gone,
			// not to keep other processes out.
			raf.close();
			
			JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "blockOnLWILock", "Successfully locked file " + lock);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    	}
    	catch (Exception e)
    	{
    		//If we get an exception here, just log it and return.
    		JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "blockOnLWILock", "Error while blocking", e);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    	}
    }
    
    /**
     * Exit codes: 0 for fullversion success, 1 for usage or connection errors, 2 for INACTIVE or
     * an unexpected error, 3 for an ALR0273E response, 4 for a STARTING response.
     */
    public static void main(String[] args)
    {
    	if (JLogger == null)
    		initLogger();
    	
        // see if a parameter was specified
        if (args == null || args.length == 0 || args[0] == null)
        {
            System.err.println(msgs.getString(UNKNOWN_PARAMETER) + " NULL"); //$NON-NLS-1$
            System.exit(1);
        }

        if (args[0].equals("-fullversion")) //$NON-NLS-1$
        {
            System.exit(showVersion());
        }

        _isStatus  = args[0].equals("-status"); //$NON-NLS-1$
        _isStop    = args[0].equals("-stop"); //$NON-NLS-1$

        if (!_isStatus && !_isStop)
        {
            System.err.println(msgs.getString(UNKNOWN_PARAMETER) + " " + args[0]); //$NON-NLS-1$
            System.exit(1);
        }

        // Only one argument after the command is accepted, and it must be a usage request. Any
        // other second argument is rejected below.
        if (args.length > 1 && isShowUsage(args[1]))
        {
            System.out.println(msgs.getString((_isStatus)?LWISTATUS_USAGE:LWISTOP_USAGE));
            System.exit(1);
        }

        if (args.length > 1)
        {
            System.err.println(msgs.getString(UNKNOWN_PARAMETER) + " " + args[1]); //$NON-NLS-1$
            System.exit(1);
        }


        try
        {
        	//sleep for 2 seconds before starting
            Thread.currentThread().sleep(2000L);

        	// Started before the first request so that a blocked lock thread already means the
        	// process holds its lock.
        	_lockThread = createLockThread();

            String hostname = getAdminAuthLocalhost(true);
            String action   = ((_isStop) ? "stop" : "status"); //$NON-NLS-1$ //$NON-NLS-2$

            boolean keepTrying = true;

            // Limits retries to 100 rounds. With a 10 second sleep on each connection failure,
            // that is at most about 1000 seconds of retrying.
            int maxTries = 100;

            while (keepTrying && maxTries-- > 0)
            {
                keepTrying = false;
                
                long lockLastModified = 0;
                
                if (_isStop)
                {
                	// The time is taken before the stop request is sent, so waitForLWIStop can see
                	// a change caused by this request.
                	lockLastModified = getProcessLockFile().lastModified();
                }

                Vector ports = getPorts();
                // Only the first port is used. A negative value means no running instance was
                // found.
                int    port  = ((Integer) ports.elementAt(0)).intValue();

                if (port < 0)
                {
                    System.out.println(INACTIVE);
                    System.exit(2);
                }

                String urlString = "http://" + hostname + ":" + port +"/LWIApplication/command?type=" + action;   //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                String urlArgs = ADMIN_AUTH_PATTERN_PROPERTY + '=' + getAdminAuthPattern(true);

                // time out connect after 5 seconds and reads after 10 seconds
                System.setProperty("sun.net.client.defaultConnectTimeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
                // These properties affect every later URL connection in this JVM, not just this
                // one.
                System.setProperty("sun.net.client.defaultReadTimeout", "10000");  //$NON-NLS-1$ //$NON-NLS-2$

                URL url = new URL(urlString);
                URLConnection connection = url.openConnection();
                BufferedReader br= null;
                char[] buffer = new char[40960];
                try
                {
                    // Setting output makes the request a POST. The admin auth pattern goes in the
                    // request body instead of the query string.
                    connection.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(
                            connection.getOutputStream ());
                    out.write(urlArgs);
                    out.close ();

                    br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), buffer.length); //$NON-NLS-1$
                }
                catch (Exception exception)
                {
                    JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "main()", "Caught exception during url connection", exception); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    // FileNotFoundException and ConnectException are both IOExceptions, so every
                    // IOException goes through this path.
                    if ((exception instanceof ConnectException) || 
                    	(exception instanceof IOException ) || 
                    	(exception instanceof FileNotFoundException)
                       ) 
                    {
                        //While the lock thread is still blocked, LWI is still running
                        //(or shutting down), so wait and try again.
                        if (_lockThread.isAlive())
                        {
                            System.err.println(msgs.getString("ALR0450W_WEBCONTAINER_NOT_RUNNING") +" "+port); //$NON-NLS-1$
                            // the WebContainer has stopped, but not necessarily the engine.
                            // wait 10 seconds and try again
                            Thread.currentThread().sleep(10000L);
                            keepTrying = true;
                            // The continue skips the read below, because br is still null after a
                            // failed connect.
                            continue;
                        }
                        else if (_isStatus)
                        {
                            //if status return INACTIVE
                            System.out.println(INACTIVE);
                            System.exit(2);
                        }
                        else
                        {
                        	System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED")); //$NON-NLS-1$
                        	
                        }

                        System.exit(1);
                    }
                    else
                    {
                        System.err.println(exception);
                        exception.printStackTrace();
                        System.exit(2);
                    }
                }

                int size;
                // Checks each chunk of up to 40960 chars separately, so a marker is only matched
                // when it starts a chunk.
                while ((size = br.read(buffer, 0, buffer.length)) != -1)
                {
                    String response = new String(buffer, 0, size);
                    System.out.println(response);

                    if (response.startsWith("ALR0273E") || response.startsWith("ALR1327E")) //$NON-NLS-1$
                    {
                        System.exit(3);
                    }

                    if (response.startsWith("STARTING")) //$NON-NLS-1$
                    {
                        System.exit(4);
                    }
                }

                br.close();
                
                // For stop, the loop repeats only when a connection failure sets keepTrying. A
                // successful stop waits here once and then ends.
                if (_isStop)
                {
                	waitForLWIStop(lockLastModified);
                }
            }
        }
        catch (IOException ioe)
        {
            System.out.println(INACTIVE);
            System.exit(2);
            // Never runs, because System.exit does not return.
            JLogger.logp(Level.FINE, "com.ibm.lwi.utils.cli.StopStatusUtils", "main()", ioe.getMessage()); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }
        catch (Exception e)
        {
            System.err.println(e);
            e.printStackTrace();
            System.exit(2);
        }
    }
}
