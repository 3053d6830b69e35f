/*
 * Checked exception with optional message, declared by container and bundle start/stop.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceSystemException extends Exception{
    public HaServiceSystemException(){
        super();
    }
    public HaServiceSystemException(String msg){
        super(msg);
    }
}
