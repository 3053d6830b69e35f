package com.ibm.lwi.security.service.crl;

import com.ibm.lwi.security.Log;
import com.ibm.lwi.security.SecurityUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Utility class for Comet Customer CRL. It loads the Customer CRL and
 * determines if certificate is revoked in it or not.
 */
public class CustomerCrlUtils
{

	public static final String _sccs_id = "@(#)40 1.19 src/lwi/security/com.ibm.lwi.security.crl/src/com/ibm/lwi/security/service/crl/CustomerCrlUtils.java , lwi_security, 53lwi811 10/10/13 06:11:23";

	// Name of the class used by logger
	private static final String CLASS_NAME =
		CustomerCrlUtils.class.getName();
	// System logger.
	private static Logger logger = Log.logger;

	private static CustomerCrlUtils instance = null;

	/**
	 * Private constructor. Loads the CRL from the path specified in the
	 * parameter.
	 * 
	 * @param customerCrlPath
	 */
	private CustomerCrlUtils(String customerCrlPath)
	{
		final String methodName = "CustomerCrlUtils";
		InputStream inStream = null;
		try
		{
			inStream = new FileInputStream(customerCrlPath);
			CertificateFactory crtFactory = CertificateFactory.getInstance("X.509");
			// Stores into a static field, so the CRLs parsed here are shared by every instance.
			crls = crtFactory.generateCRLs(inStream);
		}
		catch (FileNotFoundException fnfEx)
		{
			// Load failures are logged, not thrown; crls then stays null and isCrlAvailable
			// returns false.
			logger.logp(Level.SEVERE, CLASS_NAME, "CustomerCrlUtils", 
					SecurityUtils.getMessage("ALR0301021_FILE_NOT_FOUND"),
					new String[]{customerCrlPath});
			logger.throwing(CLASS_NAME, methodName, fnfEx);
		}
		catch (Exception exception)
		{
			logger.logp(Level.SEVERE, CLASS_NAME, "CustomerCrlUtils",
					SecurityUtils.getMessage("ALR0301022_CUSTOMER_CRL_INVALID"),
					new String[] { customerCrlPath });
			logger.throwing(CLASS_NAME, methodName, exception);
		}
		finally
		{
			if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch (IOException ioEx)
				{
					// ignore
				}
			}
		}
	}
	
	/**
	 * Null until the constructor parses a file; an empty collection also counts as unavailable.
	 */
	private static Collection<? extends CRL> crls = null;
	
	/**
	 * Retrieves the instance of {@link CustomerCrlUtils}.
	 * 
	 * @param customerCrlPath
	 *            Customer Crl Path.
	 * @return {@link CustomerCrlUtils} Instance.
	 */
	public static CustomerCrlUtils getInstance(String customerCrlPath)
	{
		// Singleton CRL Utility class for Customer
		if (instance == null)
		{
			// Only the first call's path is used; later calls get the same instance whatever path
			// they pass, and a failed load is never retried.
			instance = new CustomerCrlUtils(customerCrlPath);
		}
		return instance;
	}
	
	public boolean isCrlAvailable()
	{
		return (null != this.crls && !this.crls.isEmpty());
	}
	
	/**
	 * Determines if certificate is present in CRL or not.
	 * 
	 * @param cert
	 *            Certificate to be checked in CRL.
	 * @return true if certificate is found in CRL, or if no CRL could be loaded.
	 */
	public boolean isCertRevoked(X509Certificate cert)
	{
		boolean revoked = false;
		
		if(this.isCrlAvailable())
		{
			// Each CRL is checked in turn and the loop returns as soon as one reports the
			// certificate revoked.
			Iterator<? extends CRL> itr = crls.iterator();
			while( itr.hasNext())
			{
				CRL crl = itr.next();
				if (logger.isLoggable(Level.FINE))
				{
					// Logging the crl issuer, serial-number and subject before calling crl.isRevoked.
					try
					{
						// The cast assumes an X.509 CRL; any failure here only affects logging and
						// is caught so the revocation check still runs.
						logger.logp(Level.FINE, CLASS_NAME, "isCertRevoked",
							"Checking if CRL issuer[" + ((X509CRL) crl).getIssuerX500Principal() + 
							"] has revoked " +
							" Certificate with serial-number[" + cert.getSerialNumber().toString(16) +
							"] whose issuer is [" + cert.getIssuerDN() + 
							"] and subject is [" + cert.getSubjectDN() +"]");
					}
					catch (Exception ignoreEx)
					{
						logger.logp(Level.FINE, CLASS_NAME, "isCertRevoked",
						"Excepion while logging X509 Certificate detail.");
					}
				}	
				
				revoked = crl.isRevoked(cert);
				
				if (logger.isLoggable(Level.FINE))
				{
					logger.logp(Level.FINE, CLASS_NAME, "getLdapCertificate",
					"Result of crl.isRevoked() is {" + revoked + "}");
				}
				if (revoked)
				{
					return revoked;
				}
			}
		}
		else
		{
			// With no CRL loaded the certificate is reported as revoked, after a severe log
			// entry, so that a missing or broken CRL file does not let revoked certificates pass.
			logger.logp(Level.SEVERE, CLASS_NAME, "isCertRevoked",
				SecurityUtils.getMessage("ALR0301022_CUSTOMER_CRL_INVALID"));
			revoked = true;
		}
		
		return revoked;
	}
}
