/*
 * Checked exception without a message, declared by Cluster's container calls and bundle
 * start/stop.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceContainerDoesNotExistException extends Exception {

}
