/*
 * Holds the one logger that every class in this package uses for entry, exit, throwing and error
 * records.
 */
package com.ibm.lwi.security.rolemanagers.zos;

import java.util.logging.Logger;

public class Log {
    public static final String _sccs_id = "@(#)62        1.3  src/lwi/security/com.ibm.lwi.security.rolemanagers.zos/src/com/ibm/lwi/security/rolemanagers/zos/Log.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:08:53";
    
    static Logger logger = Logger.getLogger("com.ibm.lwi.security.rolemanagers.zos");
    
}
