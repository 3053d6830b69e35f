/*
 * Checked exception without a message, declared by most Cluster calls taking arguments.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceNullParameterException extends Exception{

}
