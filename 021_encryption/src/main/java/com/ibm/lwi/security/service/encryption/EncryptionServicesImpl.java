/*
 * Implements the encryption service by passing every call, with its arguments unchanged, to the
 * matching static method of PasswordUtil and returning that method's result as is. Each method
 * wraps the call in FINER entry and exit tracing. Plaintext and encoded values are never written
 * to the log: encode methods record only "*****" or "null" on exit, and the encryption check
 * records its input the same way. The class holds no instance state, only a static logger, so the
 * single instance registered by the activator serves every caller.
 */
package com.ibm.lwi.security.service.encryption;

import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.lwi.security.interfaces.IEncryptionServices;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EncryptionServicesImpl implements IEncryptionServices {
	public static final String _sccs_id = "@(#)84 1.3 src/lwi/security/com.ibm.lwi.security.service.encryption/src/com/ibm/lwi/security/service/encryption/EncryptionServicesImpl.java, lwi_security, 53lwi811, 1134A_53lwi811 8/25/11 07:27:57"; //$NON-NLS-1$
	private static final String CLASS_NAME = EncryptionServicesImpl.class.getName();
	private static Logger logger = Logger.getLogger(EncryptionServicesImpl.class.getPackage().getName());

	/**
	 * {@inheritDoc}
	 */
    public String passwordDecode(String encodedString){
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "passwordDecode"); //$NON-NLS-1$
			// Don't log the password
		}
    	// Null input and decoding failures are left to PasswordUtil; nothing is checked or caught
    	// here.
    	String plainStr = PasswordUtil.passwordDecode(encodedString);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "passwordDecode"); //$NON-NLS-1$
			// Don't log the password
		}
    	return plainStr;
    }

    /**
	 * {@inheritDoc}
	 */
    public String passwordDecode(String encodedString, String keyword){
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "passwordDecode"); //$NON-NLS-1$
			// Don't log the password
		}
    	// The keyword goes to PasswordUtil together with the encoded string, with no checks of its
    	// own.
    	String plainStr = PasswordUtil.passwordDecode(encodedString, keyword);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "passwordDecode"); //$NON-NLS-1$
			// Don't log the password
		}
    	return plainStr;
    }

    /**
	 * {@inheritDoc}
	 */
    public String passwordEncode(String plainString){
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "passwordEncode"); //$NON-NLS-1$
			// Don't log the password
		}
    	String encodedString = PasswordUtil.passwordEncode(plainString);
		if (logger.isLoggable(Level.FINER)) {
			// The masked exit value still shows whether encoding returned null, without revealing
			// the encoded text.
			logger.exiting(CLASS_NAME, "passwordEncode", encodedString == null ? "null" : "*****"); //$NON-NLS-1$
		}
    	return encodedString;
    }

    /**
	 * {@inheritDoc}
	 */
    public String passwordEncode(String plainString, String keyword){
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "passwordEncode"); //$NON-NLS-1$
			// Don't log the password
		}
    	String encodedString = PasswordUtil.passwordEncode(plainString, keyword);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "passwordEncode", encodedString == null ? "null" : "*****"); //$NON-NLS-1$
		}
    	return encodedString;
    }

    /**
	 * {@inheritDoc}
	 */
    public String passwordEncode(String plainString, String keyword, String cryptoAlgorithm){
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "passwordEncode"); //$NON-NLS-1$
			// Don't log the password
		}
    	// The algorithm name is passed on as given; whether it is valid is decided by
    	// PasswordUtil.
    	String encodedString = PasswordUtil.passwordEncode(plainString, keyword, cryptoAlgorithm);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "passwordEncode", encodedString == null ? "null" : "*****"); //$NON-NLS-1$
		}
    	return encodedString;
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean isPasswordEncrypted(String pw){
		if (logger.isLoggable(Level.FINER)) {
			// Entry is traced with the password masked, so only whether it was null is visible.
			logger.entering(CLASS_NAME, "isPasswordEncrypted", pw == null ? "null" : "*****"); //$NON-NLS-1$
		}
    	boolean res = PasswordUtil.isPasswordEncrypted(pw);
		if (logger.isLoggable(Level.FINER)) {
			// The boolean result is logged directly because it carries no secret.
			logger.exiting(CLASS_NAME, "isPasswordEncrypted", res); //$NON-NLS-1$
		}
		return res;
    }

}
