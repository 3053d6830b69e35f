/*
 * Checked exception without a message, declared by Cluster.stopBundle.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceBundleAlreadyStoppedException extends Exception {
}
