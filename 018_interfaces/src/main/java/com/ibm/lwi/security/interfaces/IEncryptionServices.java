package com.ibm.lwi.security.interfaces;

/**
 * OSGi service (registered under this interface name) that encodes and decodes passwords in the
 * runtime's own form (see com.ibm.lwi.security.crypto.PasswordUtil).
 */
public interface IEncryptionServices {

	/** Decodes a value encoded with the default key; null when it cannot be decoded */
	public String passwordDecode(String encodedString);

	/** Decodes a value encoded with the keyword; null when it cannot be decoded */
	public String passwordDecode(String encodedString, String keyword);

	/** Encodes with the default algorithm and key; an encoded value is returned unchanged; null on failure */
	public String passwordEncode(String plainString);

	/** Encodes with the default algorithm and the keyword (null: the default key) */
	public String passwordEncode(String plainString, String keyword);

	/** Encodes with the Java algorithm (e.g. "AES") and the keyword (null: the default key) */
	public String passwordEncode(String plainString, String keyword, String cryptoAlgorithm);

	/** Whether the value is in the encoded form */
	public boolean isPasswordEncrypted(String pw);
}
