/*
 * Checked exception without a message, declared by Cluster.addContainer.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceContainerExistException extends Exception {

}
