package com.ibm.lwi.security.crypto;

/**
 * A custom password encryption: PasswordUtil encodes with the class named by the system property
 * com.ibm.lwi.security.crypto.customPasswordEncryptionClass (public no-argument constructor) when
 * com.ibm.lwi.security.crypto.customPasswordEncryptionEnabled is "true", and decodes the values it made
 * with that class.
 */
public interface CustomPasswordEncryption {

	/** @param keyword the encryption keyword, null for the default */
	byte[] encrypt(byte[] plain, String keyword) throws Exception;

	/** @param keyword the keyword given to encrypt */
	byte[] decrypt(byte[] encrypted, String keyword) throws Exception;
}
