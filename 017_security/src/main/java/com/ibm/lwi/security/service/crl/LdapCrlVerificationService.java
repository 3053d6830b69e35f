package com.ibm.lwi.security.service.crl;

import com.ibm.lwi.security.Log;
import com.ibm.lwi.security.interfaces.ICrlVerificationService;

import java.security.cert.X509Certificate;

/**
 * The CRL verification service: checks a certificate against the customer CRL file and the internal
 * list of revoked certificate IDs (each read once, by the first call that names it).
 */
public class LdapCrlVerificationService implements ICrlVerificationService {

	private static final String CLASS_NAME = LdapCrlVerificationService.class.getName();

	/**
	 * The customer CRL is checked first. The internal list is read only when that does not revoke
	 * the certificate. A null path skips its list, so with both null nothing is revoked.
	 */
	public boolean isCertRevoked(X509Certificate cert, String customerCrlPath, String internalCrlPath) {
		Log.logger.entering(CLASS_NAME, "isCertRevoked", new Object[] { customerCrlPath, internalCrlPath }); //$NON-NLS-1$
		boolean revoked = false;
		if (customerCrlPath != null) {
			revoked = CustomerCrlUtils.getInstance(customerCrlPath).isCertRevoked(cert);
		}
		if (!revoked && internalCrlPath != null) {
			InternalCrlUtils internal = InternalCrlUtils.getInstance(internalCrlPath);
			// An internal list that could not be read revokes nothing.
			revoked = internal.isCrlAvailable() && internal.isCertRevoked(cert);
		}
		Log.logger.exiting(CLASS_NAME, "isCertRevoked", revoked); //$NON-NLS-1$
		return revoked;
	}
}
