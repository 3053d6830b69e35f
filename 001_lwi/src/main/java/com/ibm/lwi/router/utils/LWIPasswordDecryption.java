/*
 * Decodes a stored password with PasswordUtil.decode. Either checked decoding failure is printed
 * to standard output and then rethrown inside a RuntimeException that keeps the original as its
 * cause.
 */
package com.ibm.lwi.router.utils;

import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.lwi.security.crypto.exceptions.InvalidPasswordDecodingException;
import com.ibm.lwi.security.crypto.exceptions.UnsupportedCryptoAlgorithmException;

public class LWIPasswordDecryption {
  public static String decriptPassword(String encripted) {

    String toReturn = null;
    try {
      toReturn = PasswordUtil.decode(encripted);
    } catch (InvalidPasswordDecodingException e) {
      RuntimeException exp = new RuntimeException(e);
      System.out.println("decriptPassword" + exp);
      throw (exp);
    } catch (UnsupportedCryptoAlgorithmException e) {
      RuntimeException exp = new RuntimeException(e);
      System.out.println("decriptPassword" + exp);
      throw (exp);
    }

    return (toReturn);
  }
}
