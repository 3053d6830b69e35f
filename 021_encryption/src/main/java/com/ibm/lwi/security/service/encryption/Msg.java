/*
 * Loads this package's ExternalMessages resource bundle once, when the class is initialized, and
 * exposes a shared Formatter over it. If the bundle is missing, getBundle throws and class
 * initialization fails.
 */
package com.ibm.lwi.security.service.encryption;

import com.ibm.lwi.security.utils.Formatter;

import java.util.ResourceBundle;

public class Msg {
	public static final String _sccs_id = "@(#)85        1.2  src/lwi/security/com.ibm.lwi.security.service.encryption/src/com/ibm/lwi/security/service/encryption/Msg.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:09:04"; //$NON-NLS-1$

	public static Formatter formatter = null;

	static {
		ResourceBundle resourceBundle = ResourceBundle
				.getBundle("com.ibm.lwi.security.service.encryption.nls.ExternalMessages"); //$NON-NLS-1$

		formatter = new Formatter(resourceBundle);
	}
}
