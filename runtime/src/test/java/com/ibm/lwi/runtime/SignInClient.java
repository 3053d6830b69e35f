package com.ibm.lwi.runtime;

import java.util.Arrays;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.ibm.lwi.security.interfaces.IRoleManager;
import com.ibm.lwi.security.interfaces.ITokenHandlerFragment;
import com.ibm.lwi.security.rolemanagers.complex.RoleManagerComplex;
import com.ibm.lwi.security.tokenhandlers.kerberos.KerberosTokenHandler;

/**
 * Activator of the bundle SecurityServicesTest installs in the running runtime to use the role managers and the
 * Kerberos token handler as the sign-in layer does: it sets their settings (manifest header X-Settings,
 * "key=value,...") as system properties, builds a RoleManagerComplex whose delegate it creates by class name, and
 * signs a user in with the token handler. It prints the answers in one line "SIGNIN ... END".
 */
public class SignInClient implements BundleActivator {

	public void start(BundleContext context) {
		// Each setting is split at its first '=', so values may contain '=' but not ','. A setting
		// without '=' throws StringIndexOutOfBoundsException.
		for (String setting : ((String) context.getBundle().getHeaders().get("X-Settings")).split(",")) {
			System.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		}
		// The settings are set before the role manager and the token handler are built and used.
		IRoleManager rm = new RoleManagerComplex();
		ITokenHandlerFragment kerberos = new KerberosTokenHandler();
		String token = kerberos.generateToken("alice", "alice-pw");
		// getGroupsByUser and getUserInfo use the upper-case user name "BOB".
		System.out.println("SIGNIN users=" + Arrays.toString(rm.getUsers()) + " groups=" + Arrays.toString(rm.getGroupsByUser("BOB", false))
				+ " name=" + rm.getUserInfo("BOB").getFullName() + " token=" + kerberos.validateToken(token) + " END");
	}

	public void stop(BundleContext context) {
	}
}
