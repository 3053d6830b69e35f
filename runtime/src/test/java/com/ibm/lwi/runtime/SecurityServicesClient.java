package com.ibm.lwi.runtime;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.lwi.security.interfaces.ICrlVerificationService;
import com.ibm.lwi.security.interfaces.IEncryptionServices;

/**
 * Activator of the bundle SecurityServicesTest installs in the running runtime: it joins the registered
 * security services as a bundle of the program does and prints their answers in one line "CLIENT ...".
 * The values the password tool made come in the manifest headers X-Default and X-DESede-kw.
 */
public class SecurityServicesClient implements BundleActivator {

	public void start(BundleContext context) {
		IEncryptionServices enc = (IEncryptionServices) context.getService(context.getServiceReference(IEncryptionServices.class.getName()));
		// Encoded with key "kw"; the test expects decoding with "kw" to give "secret" and decoding
		// with the default key to give null.
		String encoded = enc.passwordEncode("secret", "kw");
		// Kept as Object so that the instanceof check shows the registered service implements the
		// interface this bundle sees.
		Object crl = context.getService(context.getServiceReference(ICrlVerificationService.class.getName()));
		System.out.println("CLIENT encoded=" + enc.isPasswordEncrypted(encoded) + " plain=" + enc.isPasswordEncrypted("secret")
				+ " decoded=" + enc.passwordDecode(encoded, "kw") + " defaultKey=" + enc.passwordDecode(encoded)
				+ " tool=" + PasswordUtil.passwordDecode((String) context.getBundle().getHeaders().get("X-Default"))
				+ " toolDESede=" + enc.passwordDecode((String) context.getBundle().getHeaders().get("X-DESede-kw"), "kw")
				+ " crl=" + (crl instanceof ICrlVerificationService) + " END");
	}

	public void stop(BundleContext context) {
	}
}
