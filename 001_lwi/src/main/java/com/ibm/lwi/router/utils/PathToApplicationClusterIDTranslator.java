/*
 * Turns request paths into application cluster IDs and builds related paths from them. The id is
 * the first path segment, or the second when the path starts with "/Router/". The servlet-request,
 * URL and URI overloads all pass a path string to the same parser, and the id-path overloads parse
 * with it before comparing or building. updateRequestPath removes the "/Router" prefix and the id
 * segment to give the remaining path.
 */
package com.ibm.lwi.router.utils;

import com.ibm.lwi.ApplicationClusterID;

import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PathToApplicationClusterIDTranslator {
  static String copyright() {

    return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.lwi.router.utils\n" +
           "(C) Copyright IBM Corp. 2000. All Rights Reserved.\nUS Government Users Restricted " +
           "Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract " +
           "with IBM Corp.\n\n";
  }

  static final Class<PathToApplicationClusterIDTranslator> CLASS = PathToApplicationClusterIDTranslator.class;
  static final String CLASS_NAME = CLASS.getName();
  static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

  public static ApplicationClusterID getApplicationClusterID(final String path) {

    final String METHOD_NAME = "getApplicationClusterID";

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Path = " + path);
    }

    // A null path throws NullPointerException, while an empty path or "/" alone throws
    // IllegalArgumentException.
    if (path == null) {
      throw new NullPointerException("null path");
    }

    if ((path.length() == 0) || path.equals("/")) {
      throw new IllegalArgumentException("cannot create ApplicationClusterID from " + path);
    }

    String id = null;

    // The index 8 is the length of "/Router" plus one, which is the first character after
    // "/Router/". Without that prefix the id starts at index 1.
    final int start = path.startsWith("/Router/") ? "/Router".length() + 1 : 1;
    // Searching from start finds the slash that closes the id segment.
    final int indx = path.indexOf('/', start);

    // For example, "/Router/app1/docs" gives start 8 and a slash at 12, so the id is "app1";
    // "/app1" has no later slash, so the id runs from index 1 and is also "app1".
    if (indx != -1) {
      id = path.substring(start, indx);
    } else {
      // Uses the same start as above; with no closing slash the id runs to the end of the path.
      id = path.substring(path.startsWith("/Router/") ? "/Router".length() + 1 : 1);
    }

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Application id = " + id);
    }

    return new ApplicationClusterID(id);

  }

  public static ApplicationClusterID getApplicationClusterID(final HttpServletRequest request) {

    // getRequestURI includes the context path but not the query string.
    return getApplicationClusterID(request.getRequestURI());
  }

  public static ApplicationClusterID getApplicationClusterID(final URL url) {

    return getApplicationClusterID(url.getPath());
  }

  public static ApplicationClusterID getApplicationClusterID(final URI uri) {

    return getApplicationClusterID(uri.getPath());
  }

  public static boolean isTheSameApplicationClusterID(final ApplicationClusterID id,
                                                      final String path) {

    if (path == null) {
      return false;
    }

    if (id == null) {
      throw new NullPointerException("null application cluster ID");
    }

    // A plain prefix test on "/" plus the id, so id "app1" matches "/app1/index.html". A null path
    // gives false rather than an error, but a null id throws.
    return path.startsWith("/" + id.getAsString());

  }

  public static boolean isTheSameApplicationClusterID(final String idPath, final String path) {

    if (path == null) {
      return false;
    }

    // idPath is parsed by the same rules, so a null, empty or "/" idPath throws before the
    // comparison.
    final ApplicationClusterID id = getApplicationClusterID(idPath);

    return path.startsWith("/" + id.getAsString());

  }

  public static String toTheSameApplicationClusterID(final ApplicationClusterID id, final String path) {

    return path;
  }

  public static String toTheSameApplicationClusterID(final String idPath, final String path) {

    // The id-path is still parsed, and can throw, even though the path is returned as given.
    return toTheSameApplicationClusterID(getApplicationClusterID(idPath), path);
  }

  public static String updateCookiePath(final ApplicationClusterID id, final String cookie) {

    return cookie;
  }

  public static String updateCookiePath(final String idPath, final String cookie) {

    return updateCookiePath(getApplicationClusterID(idPath), cookie);
  }

  public static String getPathForCookie(final ApplicationClusterID id) {

    // For example, id "app1" gives the cookie path "/app1".
    return "/" + id.getAsString();
  }

  public static String getPathForCookie(final String path) {

    return getPathForCookie(getApplicationClusterID(path));
  }

  public static String getPathForCookie(final HttpServletRequest req) {

    return getPathForCookie(getApplicationClusterID(req));
  }

  public static String updateRequestPath(String path) {

    final String METHOD_NAME = "updateRequestPath";

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "old path " + path);
    }

    if (path == null) {
      // Unlike getApplicationClusterID, a null path here throws IllegalArgumentException.
      throw new IllegalArgumentException("null path");
    }

    // The search starts at index 8, just past "/Router/", which skips the id segment.
    // "/Router/app1/docs/a" becomes "/docs/a", and "/Router/app1" with no later slash becomes "/".
    final int indx = path.indexOf('/', "/Router".length() + 1);

    if (indx != -1) {
      path = path.substring(indx);
    } else {
      path = "/";
    }

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "new path " + path);
    }

    return path;

  }

}
