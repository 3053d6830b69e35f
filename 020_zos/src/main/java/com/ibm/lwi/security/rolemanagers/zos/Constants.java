/*
 * Holds the message texts passed to IllegalArgumentException when a role manager method rejects a
 * user or group name or filter.
 */
package com.ibm.lwi.security.rolemanagers.zos;

public class Constants {
    public static final String _sccs_id = "@(#)59        1.2  src/lwi/security/com.ibm.lwi.security.rolemanagers.zos/src/com/ibm/lwi/security/rolemanagers/zos/Constants.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:08:53";

    public static final String INVALID_USER_NAME = "Invalid or Empty User Name";
    public static final String INVALID_GRP_NAME = "Invalid or Empty Group Name";
    
}
