/*
 * Calls public methods by name through reflection. Any failure is logged and not passed back to
 * the caller, so an object of unknown type can be given a setting it may not support.
 */
package com.ibm.lwi.database.datasources.proxy;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {
    
    public static final String _sccs_id = "@(#)54        1.7  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/Util.java, lwi_datasource, 53lwi811, 1123A_53lwi811 6/3/11 08:04:46";
    
    private static String PACKAGE = Util.class.getPackage().getName();
    private static String CLASS = Util.class.getName();
    
    private static Logger logger = Logger.getLogger(PACKAGE);
    
    public static void invokeStringMethod(Object obj, String methodName, String param) {
        // The argument is logged as asterisks, so a value such as a password never appears in the
        // trace.
        logger.entering(CLASS, "invokeStringMethod", new Object[] { obj, methodName, "*******" });
        Class[] strParam = { String.class };
        invokeMethod(obj, methodName, strParam, new Object[] { param });
        logger.exiting(CLASS, "invokeStringMethod");
    }
    
    public static void invokeMethod(Object obj, String methodName,
            Class[] paramTypes, Object[] params) {
        logger.entering(CLASS, "invokeMethod", new Object[] { obj, paramTypes, params });
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly. A setter declared to take Object is not found by a lookup with
            // String.class.
            Method method = obj.getClass().getMethod(methodName, paramTypes);
            method.invoke(obj, params);
        } catch (Throwable e) {
            logger.log(Level.INFO, "Method invocation failed", e);
        }
        logger.exiting(CLASS, "invokeMethod");
    }
}
