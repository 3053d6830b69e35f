/*
 * Checked exception requiring a message, declared by Cluster's add and property-setting calls.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceIlligalPropertyException extends Exception {
    
    public HaServiceIlligalPropertyException(String msg) {
        super(msg);
    }

}
