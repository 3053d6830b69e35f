/*
 * Checked exception without a message, declared by Cluster.startBundle.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceBundleAlreadyRunning extends Exception {
}
