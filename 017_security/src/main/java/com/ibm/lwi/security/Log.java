package com.ibm.lwi.security;

import java.util.logging.Logger;

/**
 * A central class containing the Java logger that CRL verification
 * plugins use for logging and tracing.
 */

public class Log
{
   public static final String _sccs_id = "@(#)89        1.6  src/lwi/security/com.ibm.lwi.security.crl/src/com/ibm/lwi/security/Log.java, lwi_security, 53lwi811 10/10/13 08:07:05";

   /**
    * Shared by every CRL class here; the logger name is the service package, so level settings for
    * that name control all of them.
    */
   public static Logger logger = Logger.getLogger("com.ibm.lwi.security.service.crl");
}
