package com.ibm.lwi.security.service.crl;

import com.ibm.lwi.security.Log;
import com.ibm.lwi.security.SecurityUtils;
import com.ibm.rcp.internal.util.BASE64Decoder;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Utility class for Comet Internal CRL. It loads the Internal CRL and
 * determines if certificate is revoked in it or not.
 */
public class InternalCrlUtils
{

	public static final String _sccs_id = "@(#)40 1.19 src/lwi/security/com.ibm.lwi.security.crl/src/com/ibm/lwi/security/service/crl/InternalCrlUtils.java , lwi_security, 53lwi811 10/10/13 06:11:23";

	// Name of the class used by logger
	private static final String CLASS_NAME =
		InternalCrlUtils.class.getName();
	// System logger.
	private static Logger logger = Log.logger;

	private static InternalCrlUtils instance = null;
	private String crlContent = null;

	/**
	 * Rerieves the instance of {@link InternalCrlUtils}
	 * 
	 * @param fileName
	 *            Internal Crl Path.
	 * @return {@link InternalCrlUtils} Instance.
	 */
	public static InternalCrlUtils getInstance(String fileName)
	{
		if (instance == null)
		{
			// Only the first call's file name is used; later names are ignored and a failed load
			// is not retried.
			instance = new InternalCrlUtils(fileName);
		}
		return instance;
	}
	
	public boolean isCrlAvailable()
	{
		// Whitespace-only content counts as unavailable.
		return null != this.crlContent && this.crlContent.trim().length() >0;
	}
	
	/**
	 * Private Constructor. Loads the Base64 encoded list of certificates from
	 * the file specified in the parameter.
	 * 
	 * @param internalCrlPath
	 *            Internal Crl Path.
	 */
	private InternalCrlUtils(String internalCrlPath)
	{
		final String methodName = "InternalCrlUtils";
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASS_NAME, methodName);
		}
		
		StringBuffer buffer = new StringBuffer();
		FileInputStream fis = null;
		DataInputStream dis = null;
		try
		{
			fis = new FileInputStream(internalCrlPath);
			dis = new DataInputStream(fis);

			// Sizes the buffer from available(), which for a local file is normally its remaining
			// length.
			byte [] bytes = new byte [dis.available()];
			dis.readFully(bytes);
			
			if( bytes.length > 0)
			{
				// The whole file is one Base64 block; the decoded text holds the entries, one per
				// line.
				byte[] contentBytes = BASE64Decoder.decode(bytes);
				// Decodes the bytes with the platform default charset.
				buffer.append(new String(contentBytes));
			}
			// An empty file gives empty content, which isCrlAvailable reports as unavailable; on
			// any exception crlContent stays null.
			this.crlContent = buffer.toString();
		}
		catch (FileNotFoundException fnfEx)
		{
			logger.logp(Level.SEVERE, CLASS_NAME, methodName, 
					SecurityUtils.getMessage("ALR0301021_FILE_NOT_FOUND"),
					new String[]{internalCrlPath});
			logger.throwing(CLASS_NAME, methodName, fnfEx);
		}
		catch (Exception exception)
		{
			logger.logp(Level.SEVERE, CLASS_NAME, methodName,
					SecurityUtils.getMessage("ALR0301023_INTERNAL_CRL_INVALID"),
					new String[] { internalCrlPath });
			logger.throwing(CLASS_NAME, methodName, exception);
		}
		finally
		{
			// The data stream is closed before the file stream; the second close is harmless.
			close(dis);
			close(fis);
		}
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASS_NAME, methodName);
		}
	}

	private void close(Closeable toClose)
	{
		if (toClose != null)
		{
			try
			{
				toClose.close();
				toClose = null;
			}
			catch (Exception ignored)
			{}
		}
	}

	/**
	 * Determines if a certificate is present in the loaded list of revoked
	 * certificates.
	 * 
	 * @param cert
	 *            Certificate to be checked.
	 * @return true if certificate is revoked.
	 */
	public boolean isCertRevoked(X509Certificate cert)
	{
		// The list is parsed again from crlContent on every call; use the two-argument overload to
		// check many certificates against one parsed list.
		ArrayList<String> certificateIDList = getRevokedCertSerialNoList();
		BigInteger certSerialNo = cert.getSerialNumber();

		// The ID is the decimal serial number, an underscore, then the issuer DN name, e.g. serial
		// 255 gives "255_" followed by the issuer name; entries must match this exactly.
		String certID = certSerialNo + "_" + cert.getIssuerDN().getName();
		if (logger.isLoggable(Level.FINE))
		{
			logger.logp(Level.FINE, CLASS_NAME, "isCertRevoked", "Checking if Certificate ID List[" + certificateIDList +
				"] has [" + certID +
				"]");
		}
		// The match is exact and case-sensitive, so a differently formatted issuer DN never
		// matches.
		if (certificateIDList.contains(certID))
		{
			return true;
		}
		return false;
	}

	/**
	 * Determines if a certificate is present in list of certificates
	 * 
	 * @param cert
	 *            Certificate to be checked.
	 * @param certificateIDList
	 *            List of certificates
	 * @return true if certificate is present in the list of certificates
	 */
	public boolean isCertRevoked(X509Certificate cert, ArrayList<String> certificateIDList)
	{
		BigInteger certSerialNo = cert.getSerialNumber();
		// Builds the ID the same way as the one-argument form, so a list from
		// getRevokedCertSerialNoList can be reused.
		String certID = certSerialNo + "_" + cert.getIssuerDN().getName();

		if (certificateIDList.contains(certID))
		{
			return true;
		}
		return false;
	}

	/**
	 * Extracts the list of revoked certificate IDs from the loaded internal
	 * CRL content.
	 * 
	 * @return the list of certificate IDs.
	 */
	public ArrayList<String> getRevokedCertSerialNoList()
	{
		final String methodName = "getRevokedCertSerialNoList";
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASS_NAME, methodName);
		}
		ArrayList<String> certSerialNoList = new ArrayList<String>();

		if (logger.isLoggable(Level.FINEST))
		{
			logger.log(Level.FINEST, crlContent);
		}
			
		// Splits on line feeds only, so a CR left before the line feed stays in a line; since it
		// comes after "::", the extracted ID is unaffected.
		StringTokenizer token = new StringTokenizer( this.crlContent, "\n");
		String result = null;
		while (token.hasMoreElements())
		{
			// Lines without "::" are skipped; a line beginning with "::" adds an empty ID.
			result = token.nextToken();
			// Each entry is "<id>::<rest>"; only the id part is collected
			if (result.contains("::"))
			{
				// Only the text before the first "::" is kept, e.g. "255_CN=X::note" gives
				// "255_CN=X".
				String uniqueID = result.substring(0, result.indexOf("::"));
				if (logger.isLoggable(Level.FINEST))
				{
					logger.log(Level.FINER, uniqueID);
				}
				certSerialNoList.add(uniqueID);
			}

		}

		return certSerialNoList;
	}
}
