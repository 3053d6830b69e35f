/*
 * Checked exception with optional message, declared by Cluster.stopCluster and
 * clearAndStopCluster.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceContainersRunningException extends Exception {
    public HaServiceContainersRunningException() {
        super();
    }
    public  HaServiceContainersRunningException(String msg) {
        super(msg);
    }
}
