/*
 * Checked exception without a message, declared by HaService's named cluster calls.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceUnImplementedException extends Exception {

}
