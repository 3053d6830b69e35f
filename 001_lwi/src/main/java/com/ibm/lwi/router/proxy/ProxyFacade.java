/*
 * Sends each incoming servlet request through a chain of proxy nodes and writes what the chain
 * produced back to the client. process wraps the request in a router connection, hands it to the
 * next node, and always calls handleResponse afterwards, passing along any exception the node
 * threw. handleResponse either writes a small HTML error page whose status depends on the
 * exception type, or it copies the node's status, then its headers (copyHeaders), then its body
 * (copyStream) onto the servlet response. copyHeaders rewrites cookie paths and the Location
 * header so that they point at this server, and it uses queryStringUpdate to rewrite a
 * postLoginTargetURI parameter in the same way.
 */
package com.ibm.lwi.router.proxy;

import com.ibm.lwi.router.IProxyFacade;
import com.ibm.lwi.router.IProxyNode;
import com.ibm.lwi.router.IRouterConnection;
import com.ibm.lwi.router.ProcessingException;
import com.ibm.lwi.router.resolve.errors.RouteRuleResolvingProcessingException;
import com.ibm.lwi.router.transport.RouterConnectionImpl;
import com.ibm.lwi.router.transport.UnsupportedMethodException;
import com.ibm.lwi.router.utils.CookieUtils;
import com.ibm.lwi.router.utils.PathToApplicationClusterIDTranslator;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Process the request, uses the passed nodes to find the destination, and returns a response.
 */
public class ProxyFacade implements IProxyFacade {
    /**
     * CLASS_NAME is passed as the source class in every logp call, and the logger takes the
     * package name, so every class that asks for that name gets the same logger.
     */
    static final Class<ProxyFacade> CLASS = ProxyFacade.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    /**
     * Set once in the constructor and never replaced; if it is null, process raises a
     * ProcessingException and the client receives a 500.
     */
    private final IProxyNode mNext; // next node

    /**
     * Fixed labels that handleResponse stores on the router connection as its error source.
     */
    private static final String ROUTING_RULE_RESOLVE = "Routing rule resolve"; //$NON-NLS-1$
    private static final String WRONG_DESTINATION = "Wrong destination"; //$NON-NLS-1$

    static String copyright() {
        return "\n\n" + "Licensed Materials - Property of Example\n" + "Package: com.ibm.lwi.router.proxy\n"
                + "(C) Copyright Example Corp. 2000. All Rights Reserved.\n"
                + "US Government Users Restricted Rights - Use, duplication or\n"
                + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n" + "\n"; //$NON-NLS-1$
    }

    /**
     * @param pNext
     *            next node
     */
    public ProxyFacade(IProxyNode pNext) {
        // Local constant passed to logp so that log records name the method.
        final String METHOD_NAME = "ProxyFacade"; //$NON-NLS-1$
        // Null is not rejected here; process checks for it on each request instead.
        mNext = pNext;
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "next node " + pNext); //$NON-NLS-1$
        }
    }

    /**
     * Proxy request, find destination, and deliver an http response stream to the client.
     * 
     * @param pServletRequest
     *            Servlet request.
     * @param pServletResponse
     *            Servlet response.
     */
    public void process(HttpServletRequest pServletRequest, HttpServletResponse pServletResponse) {
        final String METHOD_NAME = "process"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pServletRequest, pServletResponse):"); //$NON-NLS-1$
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, printRequest(pServletRequest));
        }
        // Created before the try block so that the finally block can always hand a non-null
        // connection to handleResponse, even when the node fails.
        IRouterConnection routerConnection = new RouterConnectionImpl(pServletRequest);
        Exception exception = null;
        try {
            // A missing node becomes a ProcessingException, so handleResponse uses its message
            // "next node is null" as the error source and sends a 500.
            if (mNext == null) {
                String msg = "next node is null"; //$NON-NLS-1$
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
                throw new ProcessingException(msg);
            }
            // The node records the response code, headers and body stream on the connection;
            // handleResponse reads them back later.
            mNext.process(routerConnection);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                        "finish next node processing, response code: " + routerConnection.getResponseCode()); //$NON-NLS-1$
            }
        } catch (Exception e) {
            // Only Exception is caught here. An Error still runs the finally block, but it reaches
            // handleResponse with exception still null and is handled as a normal response.
            String message = e.getMessage();
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, message);
            exception = e;
        } finally {
            // A failure while writing the response, such as an IOException from the client stream,
            // is logged as a warning and not rethrown, so no Exception escapes process from this
            // point.
            try {
                handleResponse(pServletResponse, routerConnection, exception);
            } catch (Exception e) {
                String message = e.getMessage();
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, message, e);
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:"); //$NON-NLS-1$
        }
    }

    /**
     * Takes one of two paths: an error page when an exception is present, otherwise a copy of the
     * node's status, headers and body. The status is always set on both the servlet response and
     * the connection, so the connection records what was actually sent.
     */
    private void handleResponse(HttpServletResponse pServletResponse, IRouterConnection pRouterConnection,
            Exception pException) throws IOException {

        final String METHOD_NAME = "handleResponse"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                    "enter: (pServletResponse, pRouterConnection, pException):"); //$NON-NLS-1$
        }

        if (LOGGER.isLoggable(Level.FINE) && pException != null) {
            String message = "Exception is " + pException.getClass().getName(); //$NON-NLS-1$
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, message, pException);
        }
        // When called from process this is never null, because the connection is created
        // unconditionally; the else branch sends a bare 500.
        if (pRouterConnection != null) {
            // Process the exception, if occurred.
            if (pException != null) {
                // The message is escaped so that its text cannot add markup to the page.
                StringBuffer msg = new StringBuffer();
                msg.append("<html><body>"); //$NON-NLS-1$
                msg.append(escapeHtml(pException.getMessage()));
                msg.append("</body></html>"); //$NON-NLS-1$
                // An unsupported method is reported as 415 (SC_UNSUPPORTED_MEDIA_TYPE), and the
                // connection gets no error source.
                if (pException instanceof UnsupportedMethodException) {
                    pServletResponse.setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
                    pRouterConnection.setResponseCode(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);

                    // route rule cannot be resolved properly
                } else if (pException instanceof RouteRuleResolvingProcessingException) {
                    pRouterConnection.setErrorSource(ROUTING_RULE_RESOLVE);
                    pServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    pRouterConnection.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                } else if (pException instanceof ProcessingException) {
                    // The exception's own message becomes the error source; for example, a missing
                    // next node records "next node is null".
                    pRouterConnection.setErrorSource(pException.getMessage());
                    pServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    pRouterConnection.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } else {
                    // An inner exception from the java.net package is reported as a wrong
                    // destination with status 500. Anything else also becomes 500.
                    if ("java.net".equals( //$NON-NLS-1$
                            pException.getClass().getPackage().getName())) {
                        pRouterConnection.setErrorSource(WRONG_DESTINATION);
                        pServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        pRouterConnection.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    } else {
                        pServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        pRouterConnection.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                }
                // Length and type are set before getWriter writes the page, and the same character
                // count is recorded as the number of bytes sent.
                pServletResponse.setContentLength(msg.length());
                pServletResponse.setContentType("text/html"); //$NON-NLS-1$

                // Ready to deliver the response
                pServletResponse.getWriter().write(msg.toString());

                pRouterConnection.setSentBytes(msg.length());
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:"); //$NON-NLS-1$
                }
                // Returning early means none of the node's headers or body reach the client once
                // an error page has been written.
                return;
            }
            // A 404 from the node is labelled as a wrong destination but is still passed through
            // with its headers and body.
            if (pRouterConnection.getResponseCode() == HttpServletResponse.SC_NOT_FOUND) {
                pRouterConnection.setErrorSource(WRONG_DESTINATION);
            }
            int status = pRouterConnection.getResponseCode();
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Response status is " + status); //$NON-NLS-1$
            }

            // Any value below 100, for example 0 or -1, is not a valid HTTP status, so 500 is sent
            // in its place.
            if (status < 100) {
                // fall back to 500 on an invalid HTTP status code.
                status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

            }
            // Status and headers go out before the body, because writing the body can commit the
            // response, and after that they can no longer be changed.
            pServletResponse.setStatus(status);
            copyHeaders(pServletResponse, pRouterConnection);
            // HEAD requests and 304 responses carry no body under HTTP, so the body copy is
            // skipped; the method name is compared ignoring case.
            if (!pRouterConnection.getServletRequest().getMethod().equalsIgnoreCase("Head") && //$NON-NLS-1$
                    status != HttpServletResponse.SC_NOT_MODIFIED) {
                copyStream(pServletResponse, pRouterConnection);
            }
        } else {
            pServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:"); //$NON-NLS-1$
        }
    }

    /**
     * Escapes the five HTML-significant characters so an exception message can go into the error
     * page as text. Null stays null, and append then writes "null". For example, a<b becomes
     * a&lt;b.
     */
    private static String escapeHtml(String pText) {
        if (pText == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(pText.length());
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            switch (c) {
            // Each character is mapped on its own, so text that is already escaped is escaped
            // again: "&lt;" becomes "&amp;lt;".
            case '<':
                sb.append("&lt;"); //$NON-NLS-1$
                break;
            case '>':
                sb.append("&gt;"); //$NON-NLS-1$
                break;
            case '&':
                sb.append("&amp;"); //$NON-NLS-1$
                break;
            case '"':
                sb.append("&quot;"); //$NON-NLS-1$
                break;
            case '\'':
                sb.append("&#39;"); //$NON-NLS-1$
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param pServletRequest
     * @return description of the client request
     * 
     */
    private String printRequest(HttpServletRequest pServletRequest) {
        // Produces the multi-line request dump that process logs only at FINE level.
        StringBuffer sb = new StringBuffer();
        sb.append("Client request:\n"); //$NON-NLS-1$

        sb.append(pServletRequest.getMethod());
        sb.append(" ");//$NON-NLS-1$
        sb.append(pServletRequest.getRequestURL());
        // getRequestURL does not include the query string, so the query is added here after a '?'.
        String query = pServletRequest.getQueryString();
        if (query != null) {
            sb.append('?');
            sb.append(query);
        }
        sb.append(" "); //$NON-NLS-1$
        sb.append(pServletRequest.getProtocol());
        sb.append("\nHeaders:"); //$NON-NLS-1$
        // including headers
        Enumeration<?> headers = pServletRequest.getHeaderNames();
        // getHeader returns only the first value of a header, so a header that is repeated shows a
        // single value in this dump.
        while (headers.hasMoreElements()) {
            String headerName = (String) headers.nextElement();
            String headerValue = pServletRequest.getHeader(headerName);
            sb.append("\n"); //$NON-NLS-1$
            sb.append(headerName);
            sb.append(":"); //$NON-NLS-1$
            sb.append(headerValue);
        }

        return sb.toString();
    }

    /**
     * Deliver the response contents and push them to the client over the ServletResponse.
     * 
     * @param pServletResponse
     *            servlet response
     * @param pRouterConnection
     *            Router internal response
     * @throws IOException
     *             io error
     */
    private void copyStream(HttpServletResponse pServletResponse, IRouterConnection pRouterConnection)
            throws IOException {
        final String METHOD_NAME = "copyStream"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pServletResponse, pRouterConnection):"); //$NON-NLS-1$
        }
        // -1 means the length is unknown and the body is read until EOF; any other value is
        // counted down as bytes are copied.
        int contentLength = pRouterConnection.getContentLength();
        String type = pServletResponse.getContentType();
        boolean isText = false;
        if (type != null) {
            // isText only decides whether the chunks are also logged as strings; it is based on
            // the content type already present on the servlet response.
            isText = type.startsWith("text"); //$NON-NLS-1$
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "ContentLength = " + contentLength + //$NON-NLS-1$
                    "ContentType = " + type + " " + isText); //$NON-NLS-1$
        }
        InputStream source = pRouterConnection.getResponseInputStream();
        // A null stream writes no body and raises no error.
        if (source != null) {
            OutputStream dest = pServletResponse.getOutputStream();

            byte[] buffer = new byte[4096];
            int len = 0;
            if (contentLength == -1) {
                // read until EOF
                while ((len = source.read(buffer)) != -1) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Read " + len + " bytes");//$NON-NLS-1$ //$NON-NLS-2$
                        if (isText) {
                            // The chunk is decoded with the platform's default charset, but only
                            // for the log; the bytes written to the client are unchanged.
                            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "data: " + new String(buffer, 0, len)); //$NON-NLS-1$
                        }
                    }
                    dest.write(buffer, 0, len);
                }
            } else {
                // Example: a length of 10000 is copied as reads of 4096, 4096 and 1808 bytes,
                // which bring the count to 0. If the stream ends first, an EOFException is thrown;
                // it reaches the warning handler in process after the status and headers have
                // already been sent.
                while (contentLength > 0) {
                    len = source.read(buffer);
                    if (len == -1) {
                        throw new EOFException();
                    }
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Read " + len + " bytes");//$NON-NLS-1$//$NON-NLS-2$
                    }
                    if (LOGGER.isLoggable(Level.FINE) && isText) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "data: " + new String(buffer, 0, len)); //$NON-NLS-1$
                    }
                    dest.write(buffer, 0, len);
                    contentLength -= len;
                }
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:"); //$NON-NLS-1$
        }
    }

    /**
     * Deliver the response headers and push them to the client over the ServletResponse.
     * 
     * @param pServletResponse
     *            servlet response
     * @param pRouterConnection
     *            Router internal response
     */

    private void copyHeaders(HttpServletResponse pServletResponse, IRouterConnection pRouterConnection) {
        final String METHOD_NAME = "copyHeaders"; //$NON-NLS-1$
        HttpServletRequest req = pRouterConnection.getServletRequest();

        /* Update cookies */
        String requestPath = req.getRequestURI();
        // Cookies the router itself wants to set. Each one gets the path computed from the request
        // URI and is added to the response before any upstream headers.
        Map<String, Cookie> routerCookies = pRouterConnection.getRouterCookies();

        // Logged at INFO on every call, whatever the FINE setting.
        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, getClass() + " cookies list " + routerCookies);
        if (!routerCookies.isEmpty()) {

            String path = PathToApplicationClusterIDTranslator.getPathForCookie(requestPath);
            for (Cookie cookie : routerCookies.values()) {
                cookie.setPath(path);
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                            "add router cookie " + CookieUtils.cookieToString(cookie));//$NON-NLS-1$
                }
                pServletResponse.addCookie(cookie);
            }
        }
        /* Copy Headers */
        List<String> headerNames = pRouterConnection.getResponseHeaderNames();
        // Built only when FINE is enabled, so that all copied headers go into one log record at
        // the end; Location values are not recorded in it.
        StringBuffer sb = null;
        if (LOGGER.isLoggable(Level.FINE)) {
            sb = new StringBuffer();
            sb.append("Headers: ");//$NON-NLS-1$
        }

        if (headerNames != null) {

            for (Iterator<?> headers = headerNames.iterator(); headers.hasNext();) {
                String headerName = (String) headers.next();

                // The container decides how to frame the body it sends, so the upstream
                // Transfer-Encoding header is not forwarded.
                if (headerName.equalsIgnoreCase("Transfer-Encoding")) { //$NON-NLS-1$
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, headerName + " Skipping");//$NON-NLS-1$
                    }
                    continue;
                }

                // Make changes of Cookies path
                if (headerName.equalsIgnoreCase("Set-Cookie") || //$NON-NLS-1$
                        headerName.equalsIgnoreCase("Set-Cookie2")) { //$NON-NLS-1$
                    // Every Set-Cookie value has its path rewritten against the request URI and is
                    // added as its own header line, so multiple cookies stay separate.
                    List<String> cookies = pRouterConnection.getResponseHeader(headerName);
                    for (String cookie : cookies) {

                        String newCookie = PathToApplicationClusterIDTranslator.updateCookiePath(req.getRequestURI(),
                                cookie);
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                                    "original cookie = " + cookie + "\n" + "new one = " + newCookie);//$NON-NLS-1$
                        }
                        pServletResponse.addHeader(headerName, newCookie);
                        if (sb != null) {
                            sb.append("\n"); //$NON-NLS-1$
                            sb.append(headerName);
                            sb.append(":"); //$NON-NLS-1$
                            sb.append(newCookie);
                        }
                    }
                    continue;
                }
                // Rewrite the Location header to point at this server
                if (headerName.equalsIgnoreCase("Location")) { //$NON-NLS-1$
                    //get Location header
                    String newDestination = (String) pRouterConnection.getResponseHeader(headerName).get(0);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "update Location header:" + newDestination); //$NON-NLS-1$
                    }
                    URI destinUri = null;
                    try {
                        destinUri = new URI(newDestination);
                        String redirectPath = destinUri.getPath();
                        // The query and fragment are left null in this URI and appended by hand
                        // below, so that the query can first go through queryStringUpdate. For
                        // example, an upstream Location ending in /x?a=1#f keeps a=1 and f after
                        // the rewritten path.
                        URI uri = new URI(req.getScheme(), null, req.getServerName(), req.getServerPort(),
                                PathToApplicationClusterIDTranslator.toTheSameApplicationClusterID(requestPath,
                                        redirectPath),
                                null, null);
                        //queryString update for postLoginTargetURI parameter only
                        StringBuilder uriSB = new StringBuilder(uri.toString());
                        String queryString = queryStringUpdate(destinUri.getQuery(), req);
                        if (queryString != null) {
                            uriSB.append('?');
                            uriSB.append(queryString);
                        }

                        String fragment = destinUri.getFragment();
                        if (fragment != null) {
                            uriSB.append('#');
                            uriSB.append(fragment);
                        }
                        //Location header value
                        String location = uriSB.toString();
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "new Location header:" + location); //$NON-NLS-1$
                        }
                        pServletResponse.addHeader(headerName, location);

                    } catch (URISyntaxException e) {
                        String message = e.getMessage();
                        LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, message, e);
                    }
                    continue;
                }
                // All other headers are copied value by value with addHeader, so a header with
                // several values keeps every one of them.
                for (Iterator<?> values = pRouterConnection.getResponseHeader(headerName).iterator(); values.hasNext();) {
                    String value = (String) values.next();
                    pServletResponse.addHeader(headerName, value);
                    if (sb != null) {
                        sb.append("\n"); //$NON-NLS-1$
                        sb.append(headerName);
                        sb.append(":"); //$NON-NLS-1$
                        sb.append(value);
                    }
                }
            }
        }
        // Writes the collected header lines as a single log record.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString());
        }
    }

    /**
     * Rewrites only the postLoginTargetURI parameter of a redirect query so that it points at this
     * server. A null query, or any query left unmodified, is returned unchanged.
     */
    private String queryStringUpdate(String queryString, HttpServletRequest request) {
        String METHOD_NAME = "queryStringUpdate"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "old queryString=" + String.valueOf(queryString)); //$NON-NLS-1$
        }
        if (queryString == null) {
            return queryString;
        }
        // Parameters are split on '&'; a piece with no '=' is left exactly as it was.
        String[] parameters = queryString.split("&"); //$NON-NLS-1$
        boolean modified = false;
        for (int i = 0; i < parameters.length; ++i) {
            int indx = parameters[i].indexOf('=');
            if (indx < 0) {
                // parameter without a value
                continue;
            }
            String name = parameters[i].substring(0, indx);

            // ++indx moves past the '=', so "a=" yields an empty value instead of throwing an
            // exception.
            String value = ++indx < parameters[i].length() ? parameters[i].substring(indx) : ""; //$NON-NLS-1$
            // Only the first postLoginTargetURI parameter is handled; the loop stops after it
            // whether the rewrite succeeds or fails.
            if (name.equals("postLoginTargetURI")) { //$NON-NLS-1$
                try {
                    // The value is decoded, rebuilt with this request's scheme, host and port and
                    // a mapped path, keeping its own query and fragment, then percent-encoded
                    // again so that it fits inside the outer query.
                    value = URLDecoder.decode(value, "UTF-8"); //$NON-NLS-1$
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "decoded value =" + value); //$NON-NLS-1$
                    }
                    URI uri = new URI(value);
                    value = new URI(request.getScheme(), null, request.getServerName(), request.getServerPort(),
                            PathToApplicationClusterIDTranslator.toTheSameApplicationClusterID(
                                    request.getRequestURI(), uri.getPath()),
                            uri.getQuery(), uri.getFragment()).toASCIIString();
                    value = URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$
                    parameters[i] = name + "=" + value; //$NON-NLS-1$
                    modified = true;
                } catch (Exception e) {
                    String message = e.getMessage();
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, message, e);
                    e.printStackTrace();
                }
                break;
            }

        }
        // The pieces are joined again with '&' and the trailing one is removed. Because split
        // drops trailing empty pieces, "p=x&" comes back as just "p=<rewritten>".
        if (modified) {
            StringBuilder sb = new StringBuilder();
            for (String parameter : parameters) {
                sb.append(parameter);
                sb.append("&"); //$NON-NLS-1$
            }
            sb.deleteCharAt(sb.length() - 1);
            queryString = sb.toString();
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "new queryString=" + String.valueOf(queryString)); //$NON-NLS-1$
        }
        return queryString;
    }

}
