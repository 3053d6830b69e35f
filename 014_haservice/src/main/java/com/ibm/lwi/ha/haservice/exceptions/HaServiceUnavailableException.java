/*
 * Checked exception with only the implicit constructor, so it carries no message.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceUnavailableException extends Exception {
    private static final long serialVersionUID = 1L;

}
