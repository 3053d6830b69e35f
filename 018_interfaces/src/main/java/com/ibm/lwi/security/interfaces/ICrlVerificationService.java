package com.ibm.lwi.security.interfaces;

import java.security.cert.X509Certificate;

/**
 * OSGi service (registered under this interface name) that checks certificates against certificate
 * revocation lists.
 */
public interface ICrlVerificationService {

	/**
	 * @param customerCrlPath a file of X.509 CRLs, or null
	 * @param internalCrlPath a Base64 file of revoked certificate IDs ("serial_issuerDN::..." lines), or null
	 * @return whether a list that could be read revokes the certificate; a customer CRL file that can't be read
	 *         revokes every certificate
	 */
	public boolean isCertRevoked(X509Certificate cert, String customerCrlPath, String internalCrlPath);
}
