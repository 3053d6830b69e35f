/*
 * Checked exception without a message, declared by HaService.createCluster.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceClusterExistException extends Exception {

}
