/*
 * An immutable pair of strings, either of which may be null. Equality compares both parts
 * null-safely and requires exactly this class, and the hash combines both parts, so pairs work as
 * map keys and set members.
 */
package com.ibm.lwi.router.utils;

/**
 * Simple Name ::= Value pair
 */
public class NameValuePair {

  static String copyright() {

    return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.lwi.router.utils\n" +
           "(C) Copyright IBM Corp. 2000. All Rights Reserved.\nUS Government Users Restricted " +
           "Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract " +
           "with IBM Corp.\n\n";
  }

  private final String mName;
  private final String mValue;

  public NameValuePair(final String pName, final String pValue) {

    mName = pName;
    mValue = pValue;
  }

  /**
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * @return the value
   */
  public String getValue() {
    return mValue;
  }

  /*(non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object pObj) {
    if (pObj == null) {
      return false;
    }

    if (this == pObj) {
      return true;
    }

    // Requires the exact class, so an instance of a subclass never equals a NameValuePair and
    // equals stays symmetric.
    if (!pObj.getClass().equals(NameValuePair.class)) {
      return false;
    }

    final NameValuePair other = (NameValuePair) pObj;
    // Null-safe comparison: two null names match, but a null name never matches a non-null one;
    // values are checked the same way below.
    if (other.getName() == null) {
      if (mName != null) {
        return false;
      }
    } else if (!other.getName().equals(mName)) {
      return false;
    }

    if (other.getValue() == null) {
      if (mValue != null) {
        return false;
      }
    } else if (!other.getValue().equals(mValue)) {
      return false;
    }

    return true;
  }

  /*(non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {

    // The hash is the sum of the part hashes, with null counting as 0, so equal pairs hash alike.
    // Swapped pairs such as ("a","b") and ("b","a") share a hash but are not equal.
    int code = 0;

    if (mName != null) {
      code += mName.hashCode();
    }

    if (mValue != null) {
      code += mValue.hashCode();
    }

    return code;

  }
}
