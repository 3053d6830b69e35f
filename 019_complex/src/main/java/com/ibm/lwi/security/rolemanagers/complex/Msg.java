/*
 * Looks up localized message text for the complex role manager. One static Formatter wraps a
 * resource bundle that is loaded once, when the class initializes. Both getString overloads
 * delegate to it, and the string constants below are the keys that callers pass in.
 */
package com.ibm.lwi.security.rolemanagers.complex;

import com.ibm.lwi.security.utils.Formatter;

import java.util.ResourceBundle;

public class Msg {

    public static final String _sccs_id = "@(#)10        1.3  src/lwi/security/com.ibm.lwi.security.rolemanagers.complex/src/com/ibm/lwi/security/rolemanagers/complex/Msg.java, lwi_security, 53lwi811, 1127A_53lwi811 6/16/11 16:14:18";

    /**
     * The bundle is resolved with the default locale on first use of the class. If it cannot be
     * found, getBundle throws MissingResourceException and class initialization fails, so no
     * getString call can succeed.
     */
    private static Formatter formatter = new Formatter(ResourceBundle
            .getBundle("com.ibm.lwi.security.rolemanagers.complex.nls.RoleManagerComplex"));

    public static String getString(String msg) {
        return formatter.getString(msg);
    }

    /**
     * Passes the key and a single parameter to the shared formatter.
     */
    public static String getString(String msg, String param) {
        return formatter.getString(msg, param);
    }

    /**
     * Each constant is a key into that bundle, meant for the msg argument of getString.
     */
    public static final String INVALID_SYSTEM_PROPERTY_VALUE = "ALR1120E_INVALID_SYSTEM_PROPERTY_VALUE"; //$NON-NLS-1$
    public static final String ILLEGAL_USER_NAME_PARAM = "ALR1121E_ILLEGAL_USER_NAME_PARAM"; //$NON-NLS-1$
    public static final String ILLEGAL_GROUP_NAME_PARAM = "ALR1122E_ILLEGAL_GROUP_NAME_PARAM"; //$NON-NLS-1$
    public static final String CLASS_NOT_FOUND = "ALR1123E_CLASS_NOT_FOUND"; //$NON-NLS-1$
    public static final String CLASS_CAST_FAILED = "ALR1124E_CLASS_CAST"; //$NON-NLS-1$
    public static final String ILLEGAL_ACCESS = "ALR1125E_ILLEGAL_ACCESS"; //$NON-NLS-1$
    public static final String INSTANTIATION_FAILED = "ALR1126E_INSTANTIATION_FAILED"; //$NON-NLS-1$
    public static final String SECURITY_FAILED = "ALR1127E_SECURITY_FAILED"; //$NON-NLS-1$
    public static final String ILLEGAL_ARGUMENT = "ALR1128E_ILLEGAL_ARGUMENT"; //$NON-NLS-1$
    public static final String INVOCATION_TARGET_FAILED = "ALR1129E_INVOCATION_TARGET_FAILED"; //$NON-NLS-1$
    public static final String WARN_RM_METHOD_EXCEPTION = "ALR1130W_WARN_RM_METHOD_EXCEPTION"; //$NON-NLS-1$
}
