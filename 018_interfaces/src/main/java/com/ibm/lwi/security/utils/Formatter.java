/*
 * Looks up message patterns in a resource bundle by key and fills their numbered placeholders
 * through MessageFormat; the one- and two-argument forms wrap their arguments in an array for the
 * general form.
 */
package com.ibm.lwi.security.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the messages of a resource bundle with their arguments.
 */
public class Formatter {

	private ResourceBundle bundle;

	public Formatter(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Returns the pattern raw, so apostrophes and placeholders stay as written, unlike the
	 * formatting forms below.
	 */
	public String getString(String key) {
		return bundle.getString(key);
	}

	public String getString(String key, Object arg) {
		return getString(key, new Object[] { arg });
	}

	public String getString(String key, Object arg1, Object arg2) {
		return getString(key, new Object[] { arg1, arg2 });
	}

	public String getString(String key, Object[] args) {
		return MessageFormat.format(bundle.getString(key), args);
	}
}
