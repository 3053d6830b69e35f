/*
 * Checked exception without a message, declared by Cluster.addBundle.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceBundleExistException extends Exception {
    private static final long serialVersionUID = 1L;
}
