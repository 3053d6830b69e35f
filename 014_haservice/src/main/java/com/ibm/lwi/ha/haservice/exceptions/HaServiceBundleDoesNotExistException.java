/*
 * Checked exception with optional message, declared by Cluster's bundle removal, property and
 * start/stop calls.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceBundleDoesNotExistException extends Exception {

    public HaServiceBundleDoesNotExistException(String message) {
        super(message);
    }

    public HaServiceBundleDoesNotExistException() {
    }

}
