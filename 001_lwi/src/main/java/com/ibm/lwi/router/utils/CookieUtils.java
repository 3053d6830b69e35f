/*
 * Builds a one-line text for a servlet Cookie for logging. It always gives the name and value,
 * adds path, domain and comment only when they are non-null, then gives max age and version, and
 * ends with a " secured " marker for secure cookies.
 */
package com.ibm.lwi.router.utils;

import javax.servlet.http.Cookie;

public class CookieUtils {

  public static String cookieToString(final Cookie cookie) {

    if (cookie == null) {
      // A null cookie gives the four-character text "null" instead of an exception.
      return String.valueOf((Object) null);
    }

    final StringBuilder sb = new StringBuilder();
    String tmp = null;

    sb.append("cookie: name=");
    sb.append(cookie.getName());
    sb.append(" value=");
    sb.append(cookie.getValue());
    tmp = cookie.getPath();
    if (tmp != null) {
      sb.append(" Path=");
      sb.append(tmp);
    }
    tmp = cookie.getDomain();
    if (tmp != null) {
      sb.append(" Doamin=");
      sb.append(tmp);
    }
    tmp = cookie.getComment();
    if (tmp != null) {
      sb.append(" Comment=");
      sb.append(tmp);
    }

    sb.append(" max age=");
    sb.append(cookie.getMaxAge());

    sb.append(" version=");
    sb.append(cookie.getVersion());

    sb.append((cookie.getSecure()) ? " secured " : "");

    return sb.toString();
  }

}
