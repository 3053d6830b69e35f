/*
 * Rewrites the update policy file by streaming it through a SAX handler into a .tmp file, then
 * putting the .tmp file in its place. Every element, attribute and text run is copied with its
 * text escaped, except for any url-map whose pattern equals mapPattern. On ADD, a new url-map for
 * mapPattern and siteURL is written just before the closing update-policy tag. action, mapPattern
 * and siteURL are static fields shared by all callers, and they must be set through the setters
 * before parse is called.
 */
package com.ibm.lwi.deployment.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adds (action 1) or removes (action 2) the url-map entry of a pattern in the update policy file
 * ../../update.images/update_policy.xml: the file is copied through a SAX parse into a temporary
 * file, which then replaces it. An existing entry of the pattern is replaced by an add.
 */
public class UpdatePolicyServicesImpl extends DefaultHandler {

	private static final String CLASS_NAME = "UpdatePolicyServicesImpl";
	private static Logger JLogger = Logger.getLogger("com.ibm.lwi.deployment");
	public static final int ADD = 1;
	public static final int DELETE = 2;
	private static String sep = String.valueOf(File.separatorChar);
	public static String UPDATE_POLICY_XML = ".." + sep + ".." + sep + "update.images" + sep + "update_policy.xml";

	/**
	 * These static fields are read by the handler instance that parse creates.
	 */
	private static int action;
	private static String mapPattern = null;
	private static String siteURL = null;

	private PrintWriter out;
	/**
	 * skipping is true from the start tag of a matching url-map until its end tag. Any nested
	 * elements and text in between are dropped.
	 */
	private boolean skipping = false;

	public static void setAction(int newAction) {
		action = newAction;
	}

	public static void setMapPattern(String pattern) {
		mapPattern = pattern;
	}

	public static void setURL(String url) {
		siteURL = url;
	}

	public static String getMapPattern() {
		return mapPattern;
	}

	public static void parse() {
		JLogger.entering(CLASS_NAME, "parse");
		File orgFile = new File(UPDATE_POLICY_XML);
		File tmpFile = new File(UPDATE_POLICY_XML + ".tmp");
		try {
			UpdatePolicyServicesImpl handler = new UpdatePolicyServicesImpl();
			// The writer uses UTF-8 to match the declaration printed on the next line.
			handler.out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8"));
			handler.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			try {
				// The writer is closed in the finally block, so the temporary file is complete and
				// released before the delete and rename, or before the cleanup if parsing fails.
				SAXParserFactory.newInstance().newSAXParser().parse(orgFile, handler);
			} finally {
				handler.out.close();
			}
			// If either the delete or the rename fails, an IOException is thrown, which the catch
			// below reports as an IllegalStateException.
			if (!orgFile.delete() || !tmpFile.renameTo(orgFile)) {
				throw new IOException(tmpFile + " -> " + orgFile);
			}
		} catch (Exception e) {
			// The temporary file is removed only while the original still exists. Otherwise it is
			// left as the only copy.
			if (orgFile.exists()) {
				tmpFile.delete();
			}
			throw new IllegalStateException(e.toString(), e);
		}
		JLogger.exiting(CLASS_NAME, "parse");
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// mapPattern must not be null here, because equals is called on it. The element is matched
		// by its qName.
		if ("url-map".equals(qName) && mapPattern.equals(attributes.getValue("pattern"))) {
			skipping = true;
			return;
		}
		out.print("<" + qName);
		for (int i = 0; i < attributes.getLength(); i++) {
			out.print(" " + attributes.getQName(i) + "=\"" + escape(attributes.getValue(i)) + "\"");
		}
		out.print(">");
	}

	public void endElement(String uri, String localName, String qName) {
		if (skipping) {
			skipping = !"url-map".equals(qName);
			return;
		}
		// For example, an ADD of pattern x with url b, when x already maps to url a, skips the old
		// entry and writes the new one here.
		if ("update-policy".equals(qName) && action == ADD) {
			out.print("\t<url-map pattern=\"" + escape(mapPattern) + "\" url=\"" + escape(siteURL) + "\"/>\n");
		}
		out.print("</" + qName + ">");
	}

	public void characters(char[] ch, int start, int length) {
		if (!skipping) {
			out.print(escape(new String(ch, start, length)));
		}
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the entities added afterwards are not escaped a
		// second time. For example, a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
