package com.ibm.lwi.utils.cli;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Properties that keep the file as it was read: store writes the lines back in their order, comments
 * and blank lines included, and rewrites only the entries whose value was changed.
 */
public class PropertiesExt extends Properties {

	private static final long serialVersionUID = 1L;
	private static final String CLASSNAME = PropertiesExt.class.getName();
	private static final String CHARSET = "ISO-8859-1"; //$NON-NLS-1$

	/** The entries as read: the text of each (with its continuation lines), its key (null: comment or blank) and value */
	private final List<String[]> entries = new ArrayList<String[]>();

	public synchronized void load(InputStream in) throws IOException {
		// ISO-8859-1, the same encoding Properties.load(InputStream) uses.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, CHARSET));
		StringBuilder text = new StringBuilder();
		for (String line; (line = reader.readLine()) != null;) {
			text.append(line).append('\n');
			// A continued line is gathered with the lines after it into one entry.
			if (!continues(line)) {
				addEntry(text.toString());
				text.setLength(0);
			}
		}
		// The file may end on a continued line.
		if (text.length() > 0) {
			addEntry(text.toString());
		}
	}

	/** A line continues on the next one when it is not a comment and ends with an odd number of '\' */
	private static boolean continues(String line) {
		String trimmed = line.trim();
		// A comment never continues, even when it ends with a backslash.
		if (trimmed.startsWith("#") || trimmed.startsWith("!")) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		int n = 0;
		// Counts trailing backslashes. A line ending in two keeps a literal backslash and stops; a
		// line ending in one continues.
		for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
			n++;
		}
		return n % 2 == 1;
	}

	private void addEntry(String text) throws IOException {
		Properties one = new Properties();
		// Parsed by Properties itself, so escapes and separators are read exactly as load reads
		// them.
		one.load(new StringReader(text));
		// A comment or blank line yields no key.
		String key = one.isEmpty() ? null : (String) one.keys().nextElement();
		entries.add(new String[] { text, key, key == null ? null : one.getProperty(key) });
		if (key != null) {
			put(key, one.getProperty(key));
		}
	}

	/**
	 * Writes the entries back to the file in the order read; changed values are written escaped as
	 * key=value, new keys at the end.
	 */
	public synchronized void store(String file) throws IOException {
		Log.logger.entering(CLASSNAME, "store", file); //$NON-NLS-1$
		StringBuilder out = new StringBuilder();
		Properties rest = new Properties();
		// Keys still in rest after the loop are the ones added since load.
		rest.putAll(this);
		for (String[] entry : entries) {
			String value = entry[1] == null ? null : getProperty(entry[1]);
			// Unchanged entries and comments are written back as read, keeping their spacing and
			// escapes.
			if (entry[1] == null || (value != null && value.equals(entry[2]))) {
				out.append(entry[0]);
			} else if (value != null) {
				Properties changed = new Properties();
				changed.setProperty(entry[1], value);
				out.append(format(changed));
			}
			if (entry[1] != null) {
				rest.remove(entry[1]);
			}
		}
		out.append(format(rest));
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(out.toString().getBytes(CHARSET));
		} finally {
			os.close();
		}
		Log.logger.exiting(CLASSNAME, "store"); //$NON-NLS-1$
	}

	/** The entries as Properties.store escapes them, without its date comment */
	private static String format(Properties props) throws IOException {
		if (props.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		props.store(bytes, null);
		String text = bytes.toString(CHARSET);
		// With no comment passed, the first line of store's output is the date, which is dropped
		// here.
		return text.substring(text.indexOf('\n') + 1);
	}

	/**
	 * Copies the file to file.bak.
	 * @return whether the copy was made
	 */
	public static boolean backupOriginal(String file) {
		try {
			// An existing .bak file is overwritten.
			Files.copy(Paths.get(file), Paths.get(file + ".bak"), StandardCopyOption.REPLACE_EXISTING); //$NON-NLS-1$
			return true;
		} catch (IOException e) {
			Log.logp(Level.SEVERE, CLASSNAME, "backupOriginal", e.toString()); //$NON-NLS-1$
			return false;
		}
	}
}
