/*
 * Checked exception requiring a message, declared by the SR log overloads taking ip.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceIllegalFileName extends Exception{
    
    public HaServiceIllegalFileName(String message){
        super(message);
    }
}
