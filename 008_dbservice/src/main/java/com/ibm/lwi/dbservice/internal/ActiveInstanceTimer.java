package com.ibm.lwi.dbservice.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Daemon-style thread that renews the local container's lease every period milliseconds; all state
 * is static, so only one timer per JVM is expected.
 */
public class ActiveInstanceTimer extends Thread {

    /** Trace support */
    static final Class<ActiveInstanceTimer> CLASS = ActiveInstanceTimer.class;

    /** Class name used in messages and traces. */
    static final String CLASS_NAME = CLASS.getName();

    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    private static DBServiceImpl _dbServiceImpl = null;

    private static boolean stopped = false;

    /** lock used to wait for the last lease refresh to end */
    public static Lock wakeupToRefreshLease = null;

    /**
     * local container name (not ip and port - does not contain IP)
     */
    public static String localContainerName = null;

    /** default timeout period */
    private static long period;

    /** used to access dbServiceLLImpl.updateLease() */
    public static DBServiceLowLevelImpl _dbServiceLLImpl = null;

    public ActiveInstanceTimer() {
        super();
        // Read again after each successful renewal, so a change to UpdateLeaseTime takes effect
        // from the next cycle.
        ActiveInstanceTimer.period = DBServiceLowLevelImpl.UpdateLeaseTime;
    }

    /**
     * start timer on active instances with containerName
     * 
     * @param containerName name of container that contain active instance to process timer onto
     */
    public void startTimer(
            String containerName) {
        final String method = "startTimer";

        // do not allow start to be invoked multiple times
        if (localContainerName == null) {

            // Static references come from DBServiceImpl, which must be initialised before
            // startTimer is called.
            if (_dbServiceLLImpl == null) {
                // initialise static attributes
                _dbServiceLLImpl = DBServiceImpl._dbServiceLLImpl;
                _dbServiceImpl = DBServiceImpl._dbServiceImpl;
            }

            ActiveInstanceTimer.localContainerName = containerName;

            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.logp(Level.WARNING,
                        CLASS_NAME,
                        method,
                        "\n****** Starting Active lease timer on Local container: " + containerName + ".");
            }

            if (wakeupToRefreshLease == null) {
                wakeupToRefreshLease = new Lock();
            }

            // Thread.start may be called only once per Thread object: a timer that has ended (its lease
            // was lost) is replaced by a new one; a running one renews the lease of the name set above
            stopped = false;
            if (getState() == State.NEW) {
                start();
            } else if (!isAlive()) {
                DBServiceLowLevelImpl.instanceTimer = new ActiveInstanceTimer();
                DBServiceLowLevelImpl.instanceTimer.start();
            }
        }
    }

    /**
     * Thread body
     */
    @Override
    public void run() {

        setName("ActiveInstanceTimer");

        // The monitor is held for the whole loop and released only inside wait, so
        // stopTimerWaitForRenewalToEnd can enter only while the timer sleeps or after it returns.
        synchronized (wakeupToRefreshLease) {
            while (!stopped) {
                // prevent timer from updating lease time if it is already stopped
                if (localContainerName == null) {
                    return;
                }

                // update lease time timer cycle time
                long periodTime = period;

                try {
                    // Returns early on notify or interrupt as well as on timeout; either way a
                    // renewal is attempted.
                    wakeupToRefreshLease.wait(periodTime);
                } catch (InterruptedException ie) {
                    /*
                     * nothing needs to be done , We just want to issue a lease regardless
                     */
                }

                if (stopped) {
                    return;
                }

                // count 1 marks a renewal in progress; a stopping thread that sees it waits for
                // the notify below before returning.
                wakeupToRefreshLease.count = 1;

                try {

                    if (_dbServiceImpl.lostConnection()) {
                        // Resets count and wakes any waiter before returning.
                        wakeupToRefreshLease.count = 0;
                        wakeupToRefreshLease.notify();
                        return;
                    }

                    // update lease time - timer timeout
                    if (!_dbServiceLLImpl.updateLease(localContainerName)) {
                        // A failed renewal means the lease was lost: stop the loop, clear the name
                        // so startTimer could run again, and wake any waiter.
                        cancel(true);
                        localContainerName = null;
                        wakeupToRefreshLease.count = 0;
                        wakeupToRefreshLease.notify();
                        return; // loose lease
                    }

                } catch (Throwable t) {
                    // Any failure, Errors included, ends the timer and hands shutdown to
                    // DBServiceImpl; count is reset and any waiter is notified.
                    wakeupToRefreshLease.count = 0;
                    wakeupToRefreshLease.notify();
                    DBServiceImpl.logErrorAndCloseContainer(t, "ActiveInstanceTimer");
                    return;

                }

                // reset period to the regular lease time
                period = DBServiceLowLevelImpl.UpdateLeaseTime;
                wakeupToRefreshLease.count = 0;
                wakeupToRefreshLease.notify();
            }
        } // synchronized(wakeupToRefreshLease)
    }

    /**
     * get a chance to wait for timer task to stop
     */
    public static void stopTimerWaitForRenewalToEnd() {

        stopped = true;
        localContainerName = null;
        // synchronization on wakeupToRefreshLease released only after
        // run() is blocked by waiting on wakeupToRefreshLease object
        if (wakeupToRefreshLease != null) {
            synchronized (wakeupToRefreshLease) {
                if (wakeupToRefreshLease.count == 1) {
                    try {
                        wakeupToRefreshLease.wait(); // for notify signal form
                                                     // ActiveInstanceTimer.run()
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    /**
     * stop lease renewal
     * 
     * @param cancelGracefully if true a warning about stopping the timer is logged
     */
    public static void cancel(
            boolean cancelGracefully) {
        if (cancelGracefully && LOGGER.isLoggable(Level.WARNING)) {
            final String method = "cancel";
            LOGGER.logp(Level.WARNING, CLASS_NAME, method, "\n****** Local container: " + localContainerName
                        + " does not run active instances of Active-Passive bundles. Stopping Active lease timer!!!");
        }

        // Only sets the flag; the loop sees it after its current wait, so one more wake-up may
        // pass before the thread ends.
        stopped = true;

    }

    // lock class to synch ActiveInstanceTimer
    public class Lock {
        public int count = 0;
    }

}
