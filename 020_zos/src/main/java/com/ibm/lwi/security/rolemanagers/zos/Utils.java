package com.ibm.lwi.security.rolemanagers.zos;

import java.util.ArrayList;

public class Utils {

	public static final String _sccs_id = "@(#)63        1.3  src/lwi/security/com.ibm.lwi.security.rolemanagers.zos/src/com/ibm/lwi/security/rolemanagers/zos/Utils.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:08:55";
	
	/**
	 * Gets the value of the property specified
	 * @param key the key of the property to be returned
	 * @return  the string value of the system property, or <code>null</code> if there is no property with that key.	 
	 */
	public static String getPropertyValue(String key){
		// No default is supplied, so an unset key yields null; a null or empty key makes
		// System.getProperty throw.
		String value = System.getProperty(key);
		return value;
	}
	
	/**
	 * Concatenate four substrings to a string. Return the string. Each argument can be seen as a substring to build a string. 
	 * @param subStr1 the first substring
	 * @param subStr2 the second substring
	 * @param subStr3 the third substring
	 * @param subStr4 the fourth substring
	 * @return the concatenated string
	 */
	public static String concateString(String subStr1, String subStr2, String subStr3, String subStr4){
		StringBuffer buf = new StringBuffer();
		// StringBuffer.append writes a null argument as the four characters "null", so
		// concateString(null, "a", "b", "c") returns "nullabc".
		buf.append(subStr1);
		buf.append(subStr2);
		buf.append(subStr3);
		buf.append(subStr4);
		return buf.toString();
	}
	
	/**
	 * Return whether the string is empty.
	 * 1. if the string is null or "", return true;
	 * 2. if the string has any chars, return false;
	 * @param str the string to check
	 * @return true if the string is null or empty
	 */
	public static boolean isEmpty(String str) {
		// A string of only spaces has length above zero, so it counts as not empty.
		if (str == null || str.length() == 0)
		    return true;
		return false;
	}
	
	/**
	 * Convert ArrayList to String Array and return.
	 * @param list the list of strings, may be null
	 * @return the array of strings, or <code>null</code> if the list is null
	 */
	public static String[] convertStrListToStrArray(ArrayList list) {
		if (list == null) {
		    return null;
		}
		String[] roleArray = new String[list.size()];
		// toArray fills the presized array when it fits, so no second array is made; a raw
		// ArrayList holding any non-String element makes this throw ArrayStoreException.
		roleArray = (String[])list.toArray(roleArray);
		
		return roleArray;
	}
}
