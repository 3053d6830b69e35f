/*
 * Daemon thread that forces the VM to exit when shutdown takes too long. LWIApplication.stop
 * constructs it with a delay in milliseconds and starts it. After sleeping that long it prints a
 * localized timeout message, logs a stack trace for every live thread, and exits with status 1.
 */
package com.ibm.lwi.application;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;

class LWIFailSafeTerminationThread extends Thread{

	public static final String _sccs_id = "@(#)62        1.6  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/LWIFailSafeTerminationThread.java, lwi, 53lwi811 6/3/11 08:06:08";

	/**
	 * Static, so each new instance replaces the delay that any earlier instance has not yet read
	 * in its sleep.
	 */
	private static int _termWait;
	private static Logger JLogger = null;
	private static Object lock = new Object();
	
	private MessageFormat form;
	private Object[] args = new Object[2];
	private String rc;
    public static Locale currentLocale = Locale.getDefault();
    public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication",currentLocale);

	
	public LWIFailSafeTerminationThread(int timeout) {
		_termWait = timeout;
		// As a daemon, the thread does not keep the VM alive on its own if everything else
		// finishes first.
		this.setDaemon(true);
		initLogger();
	}
	
	private void initLogger() {
    	try {
    		JLogger = Logger.getLogger("com.ibm.lwi");
    	}
    	catch (Exception E) {
    		System.err.println("Logger com.ibm.lwi cannot be created.");
    		E.toString();
    	}
	}

	public void run() {
		try {
			if (JLogger != null)
				JLogger.fine("LWIFailSafeTerminationThread.run() Starting Assured Shutdown Thread");
        	currentThread();
	        Thread.sleep(_termWait);
	        if (JLogger != null) {
	        	form = new MessageFormat(msgs.getString("FAILSAFE_TIMEOUT"));
                // Converts milliseconds back to seconds for the message, e.g. 30000 gives "30".
                args[0] = String.valueOf(_termWait/1000);
                args[1] = null;
                rc = form.format(args);
                System.err.println(rc);
	        }
	        logActiveThreads();
	        System.exit(1);
        } catch (Throwable t) {
            JLogger.warning("LWIFailSafeTerminationThread.run()" + t);
        } finally {
            // Backup shutdown: always terminate the VM, even after a failure above.
        	System.err.println("In abort of failsafe thread");
            System.exit(1);
        }
	}
	
	/**
	 * Wakes one thread waiting on lock. It needs JLogger, which only the constructor sets, so an
	 * instance must have been created first.
	 */
	public static void notifyLock() {
		JLogger.entering("com.ibm.lwi.application.LWIFailSafeTerminationThread", "stop");
		synchronized (lock) { lock.notify(); }
        JLogger.exiting("com.ibm.lwi.application.LWIFailSafeTerminationThread", "stop");

	}

	private void logActiveThreads() {
        JLogger.entering("com.ibm.lwi.application.LWIFailSafeTerminationThread", "logActiveThreads");
        Map<Thread, StackTraceElement[]> stackTraces; 
        stackTraces = Thread.getAllStackTraces();
        Set<Thread> threads = stackTraces.keySet();
        Iterator<Thread> i = threads.iterator(); 
        Thread currentThread;
        String lineSeparator = System.getProperty("line.separator");
        
        // One buffer is reset for each thread, so every thread becomes its own warning record with
        // its name, id, priority, group and tab-indented frames.
        StringBuffer stack = new StringBuffer();
        while (i.hasNext()) {
                stack.setLength(0);
            currentThread = i.next();

            stack.append("Thread name: ").append(currentThread.getName()).append(lineSeparator);
            stack.append(" id: ").append(currentThread.getId()).append(lineSeparator);
            stack.append(" priority: ").append(currentThread.getPriority()).append(lineSeparator);
            stack.append(" thread group: ").append(currentThread.getThreadGroup()).append(lineSeparator);

            StackTraceElement[] traceElements = stackTraces.get(currentThread);
            stack.append(" Stack trace:").append(lineSeparator);
            for (int j = 0; j < traceElements.length; j++) {
                stack.append("\t").append(traceElements[j].toString()).append(lineSeparator);
            }
            JLogger.warning(stack.toString());
        }
        JLogger.exiting("com.ibm.lwi.application.LWIFailSafeTerminationThread", "logActiveThreads");
    }
}
