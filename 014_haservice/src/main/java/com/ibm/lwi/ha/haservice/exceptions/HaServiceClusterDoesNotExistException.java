/*
 * Checked exception without a message, declared by HaService.deleteCluster and getCluster(String).
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceClusterDoesNotExistException extends Exception {

}
