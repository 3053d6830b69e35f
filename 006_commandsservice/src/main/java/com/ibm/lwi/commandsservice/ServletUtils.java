package com.ibm.lwi.commandsservice;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Page helpers of the MiniConsole servlet: no caching of its answers, a result page and an
 * exception page.
 */
public class ServletUtils {

	/** Tells browsers and proxies not to keep the answer (each request runs an action). */
	public static void disableCache(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
	}

	/** An HTML page holding "Result: " and the message. */
	public static void makeResultPage(PrintWriter out, String message) {
		page(out, "Result: " + escape(message));
	}

	/** An HTML page naming the exception, with its stack trace. */
	public static void makeExceptionHtmlPage(PrintWriter out, Exception ex) {
		java.io.StringWriter trace = new java.io.StringWriter();
		// The trace is printed into a string so it can be escaped like the rest of the page.
		ex.printStackTrace(new PrintWriter(trace));
		page(out, "Exception: " + escape(ex.toString()) + "<pre>" + escape(trace.toString()) + "</pre>");
	}

	private static void page(PrintWriter out, String body) {
		out.println("<html><head><title>UI Executer</title></head><body>");
		out.println(body);
		out.println("</body></html>");
		out.flush();
	}

	private static String escape(String text) {
		// & is replaced first so the & of the entities added after it isn't escaped again. A null
		// text prints as "null".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
