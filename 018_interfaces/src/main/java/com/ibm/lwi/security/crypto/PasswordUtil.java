package com.ibm.lwi.security.crypto;

import com.ibm.lwi.security.crypto.exceptions.InvalidPasswordDecodingException;
import com.ibm.lwi.security.crypto.exceptions.UnsupportedCryptoAlgorithmException;
import com.ibm.lwi.security.utils.Formatter;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes passwords in the runtime's own form "{algorithm}Base64(IV + cipher text of MARK + text + digest)". The
 * cipher is the named Java algorithm (default AES) in CBC mode; its key is the SHA-256 hash of the keyword
 * (null: the default keyword); MARK and the SHA-256 digest of MARK + text tell a wrong key or a changed value
 * from the right one. With the custom encryption
 * enabled (see CustomPasswordEncryption) the form is "{custom}Base64(bytes of the custom class)". The text
 * is taken as UTF-8, so any characters round-trip.
 */
public class PasswordUtil {

	private static final String CLASS_NAME = PasswordUtil.class.getName();
	private static Logger logger = Logger.getLogger(PasswordUtil.class.getPackage().getName());
	private static Formatter formatter = new Formatter(ResourceBundle.getBundle("com.ibm.lwi.security.crypto.CryptoMessages"));

	public static final String DEFAULT_ALGORITHM = "AES";
	public static final String CUSTOM_ENABLED_PROPERTY = "com.ibm.lwi.security.crypto.customPasswordEncryptionEnabled";
	public static final String CUSTOM_CLASS_PROPERTY = "com.ibm.lwi.security.crypto.customPasswordEncryptionClass";
	private static final String CUSTOM = "custom";
	/**
	 * Its SHA-256 hash is the default key. Changing it makes every value encoded with the default
	 * key undecodable.
	 */
	private static final String DEFAULT_KEYWORD = "com.ibm.lwi.security.crypto.PasswordUtil";
	/**
	 * Decode requires the decrypted text to start with MARK. Changing it rejects every stored
	 * value.
	 */
	private static final String MARK = "LWI:"; //$NON-NLS-1$
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * "{name}" followed by standard Base64 with at most two "=" and no line breaks. Both
	 * isPasswordEncrypted and decode test values against this.
	 */
	private static final Pattern ENCODED = Pattern.compile("\\{([A-Za-z0-9]+)\\}([A-Za-z0-9+/]+={0,2})");

	/** @return whether the value is in the encoded form */
	public static boolean isPasswordEncrypted(String pw) {
		return pw != null && ENCODED.matcher(pw).matches();
	}

	public static String passwordEncode(String plain) {
		return passwordEncode(plain, null, DEFAULT_ALGORITHM);
	}

	public static String passwordEncode(String plain, String keyword) {
		return passwordEncode(plain, keyword, DEFAULT_ALGORITHM);
	}

	/**
	 * @param keyword null for the default key
	 * @param algorithm the Java name of a block cipher, e.g. "AES"; null for the default
	 * @return the encoded value; the value itself when it is already encoded; null when it cannot be encoded
	 */
	public static String passwordEncode(String plain, String keyword, String algorithm) {
		logger.entering(CLASS_NAME, "passwordEncode"); //$NON-NLS-1$ // the password is not logged
		String res = plain;
		// An already encoded value is returned unchanged, so encoding twice never double-encodes.
		// null stays null.
		if (plain != null && !isPasswordEncrypted(plain)) {
			// While custom encryption is enabled, the algorithm argument is ignored.
			String alg = "true".equalsIgnoreCase(System.getProperty(CUSTOM_ENABLED_PROPERTY)) ? CUSTOM //$NON-NLS-1$
					: (algorithm == null ? DEFAULT_ALGORITHM : algorithm.trim());
			try {
				res = "{" + alg + "}" + Base64.getEncoder().encodeToString(crypt(true, seal(plain), keyword, alg)); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLASS_NAME, "passwordEncode", formatter.getString("ALR1433E_ENCODING_FAILED", alg, e)); //$NON-NLS-1$ //$NON-NLS-2$
				// Any failure, such as an unknown cipher or a name with "/", gives null rather
				// than an exception.
				res = null;
			}
		}
		// Only whether there is a result is logged, never the value.
		logger.exiting(CLASS_NAME, "passwordEncode", res == null ? "null" : "*****"); //$NON-NLS-1$
		return res;
	}

	/** @return the decoded value, or null when it cannot be decoded with the default key */
	public static String passwordDecode(String encoded) {
		return passwordDecode(encoded, null);
	}

	/** @return the decoded value, or null when it cannot be decoded with the keyword's key */
	public static String passwordDecode(String encoded, String keyword) {
		logger.entering(CLASS_NAME, "passwordDecode"); //$NON-NLS-1$
		String res = null;
		try {
			// passwordDecode turns every decoding failure into null after logging its message.
			res = decode(encoded, keyword);
		} catch (Exception e) {
			logger.logp(Level.WARNING, CLASS_NAME, "passwordDecode", e.getMessage()); //$NON-NLS-1$
		}
		logger.exiting(CLASS_NAME, "passwordDecode", res == null ? "null" : "*****"); //$NON-NLS-1$
		return res;
	}

	/** Decodes a value encoded with the default key */
	public static String decode(String encoded) throws InvalidPasswordDecodingException, UnsupportedCryptoAlgorithmException {
		return decode(encoded, null);
	}

	private static String decode(String encoded, String keyword) throws InvalidPasswordDecodingException, UnsupportedCryptoAlgorithmException {
		// null is matched as "", so it fails the form check instead of throwing
		// NullPointerException.
		Matcher m = ENCODED.matcher(encoded == null ? "" : encoded); //$NON-NLS-1$
		if (!m.matches()) {
			throw new InvalidPasswordDecodingException(formatter.getString("ALR1430E_NOT_ENCODED"), null); //$NON-NLS-1$
		}
		try {
			byte[] sealed = crypt(false, Base64.getDecoder().decode(m.group(2)), keyword, m.group(1));
			// The last 32 bytes are the SHA-256 digest. "secret" seals to 4 + 6 + 32 = 42 bytes.
			// Fewer than 32 bytes leaves empty text, which fails the MARK check.
			String plain = new String(sealed, 0, Math.max(sealed.length - 32, 0), UTF8);
			// Resealing the text and comparing whole arrays rejects a wrong key or a changed byte
			// even when the padding still looks valid.
			if (!plain.startsWith(MARK) || !Arrays.equals(seal(plain.substring(MARK.length())), sealed)) {
				throw new IllegalArgumentException(MARK);
			}
			return plain.substring(MARK.length());
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | ReflectiveOperationException | ClassCastException e) {
			throw new UnsupportedCryptoAlgorithmException(formatter.getString("ALR1432E_UNSUPPORTED_ALGORITHM", m.group(1), e), e); //$NON-NLS-1$
		} catch (Exception e) {
			throw new InvalidPasswordDecodingException(formatter.getString("ALR1431E_DECODING_FAILED", e), e); //$NON-NLS-1$
		}
	}

	/** @return MARK + text and their SHA-256 digest (32 bytes) */
	private static byte[] seal(String plain) throws NoSuchAlgorithmException {
		// Layout: the UTF-8 bytes of MARK + text, then their 32-byte digest.
		byte[] text = (MARK + plain).getBytes(UTF8);
		byte[] res = Arrays.copyOf(text, text.length + 32);
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(text), 0, res, text.length, 32); //$NON-NLS-1$
		return res;
	}

	private static byte[] crypt(boolean encrypt, byte[] in, String keyword, String alg) throws Exception {
		// The custom class is created anew on every call from the current property. The keyword is
		// passed through and may be null.
		if (CUSTOM.equals(alg)) {
			String name = System.getProperty(CUSTOM_CLASS_PROPERTY);
			if (name == null) {
				throw new ClassNotFoundException(CUSTOM_CLASS_PROPERTY);
			}
			CustomPasswordEncryption custom = (CustomPasswordEncryption) Class.forName(name).newInstance();
			return encrypt ? custom.encrypt(in, keyword) : custom.decrypt(in, keyword);
		}
		// Only a bare cipher name is accepted, so a caller cannot choose the mode or padding, such
		// as "AES/ECB/NoPadding".
		if (!alg.matches("[A-Za-z0-9]+")) { //$NON-NLS-1$
			throw new NoSuchAlgorithmException(alg);
		}
		Cipher cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding"); //$NON-NLS-1$
		// The key is the first keyLength bytes of the 32-byte hash: 8 for DES, 24 for DESede, 16
		// (AES-128) for AES and any other cipher.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((keyword == null ? DEFAULT_KEYWORD : keyword).getBytes(UTF8)); //$NON-NLS-1$
		int keyLength = alg.equalsIgnoreCase("DES") ? 8 : alg.equalsIgnoreCase("DESede") ? 24 : 16; //$NON-NLS-1$ //$NON-NLS-2$
		SecretKeySpec key = new SecretKeySpec(hash, 0, keyLength, alg);
		if (!encrypt) {
			// The first block-size bytes are the IV (16 for AES, 8 for DES and DESede). Input
			// shorter than one block throws and becomes a decoding failure.
			int n = cipher.getBlockSize();
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, n));
			return cipher.doFinal(in, n, in.length - n);
		}
		// No IV is given, so the cipher picks a random one and the same text encodes differently
		// each time.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = cipher.getIV();
		byte[] body = cipher.doFinal(in);
		// IV followed by cipher text, the layout decrypt reads. "secret" with AES: 42 bytes pad to
		// 48, plus a 16-byte IV gives 64.
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}
}
