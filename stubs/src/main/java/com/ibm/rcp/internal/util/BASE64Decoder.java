package com.ibm.rcp.internal.util;

import java.util.Base64;

/**
 * Stand-in for the client platform's internal BASE64Decoder: hands on to java.util.Base64 (MIME
 * decoder, so line breaks in the input are skipped).
 */
public class BASE64Decoder {

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
