package com.ibm.rcp.internal.util;

import java.util.Base64;

/**
 * Stand-in for the client platform's internal BASE64Encoder: hands on to java.util.Base64.
 */
public class BASE64Encoder {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
