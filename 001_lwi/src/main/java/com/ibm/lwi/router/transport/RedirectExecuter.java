package com.ibm.lwi.router.transport;

import com.ibm.lwi.router.IRequestExecuter;
import com.ibm.lwi.router.IRouterConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IRequestExecuter that produces a redirect response.
 *
 */
public class RedirectExecuter implements IRequestExecuter {
    /**
     * The response body is the opening markup, then the escaped location, then the closing markup.
     */
    private static String START_DESCRIPTION =
            "<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">" +
            "<html><head><title>302 Found</title></head>" +
            "<body><h1>Found</h1><p>The document has moved <a href=\"";
    private static String END_DESCRIPTION =
            "\">here</a>.</p></body></html>";

    /**
     * HTTP Response headers
     */
    private Map<String, String> mHeaders = new HashMap<>();

    /** Content of the response */
    private final String mResponseContent;
    
    /**
     * Ctor.
     * @param pNewLocation - new location for redirection
     * @param pHeadRequest - if <code>true</code> the content will not be produced
     */
    public RedirectExecuter(String pNewLocation, boolean pHeadRequest) {
        // Headers are kept in a HashMap, so header names come back in no fixed order and each name
        // has one value.
        mHeaders.put("Location", pNewLocation);
        mHeaders.put("Connection", "close");
        if (!pHeadRequest) {
            // Content-Length is the character count, which equals the byte count because the body
            // is encoded as ASCII. For example, a 20-character body gives "20". A null location
            // leads to an NPE here.
            mResponseContent = START_DESCRIPTION + escapeHtml(pNewLocation) + END_DESCRIPTION;
            mHeaders.put("Content-Type", "text/html");
            mHeaders.put("Content-Length", String.valueOf(mResponseContent.length()));
        } else {
            // A HEAD response gets an empty body with no Content-Type or Content-Length headers.
            mResponseContent = "";
        }
    }

    /** Escapes the HTML special characters of an attribute value; <code>null</code> is returned as is. */
    private static String escapeHtml(String pValue) {
        if (pValue == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped twice.
        return pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /*
     * @see com.ibm.lwi.router.IRequestExecuter#execute(com.ibm.lwi.router.IRouterConnection)
     */
     @Override
    public void execute(IRouterConnection pRouterConnection) throws IOException, UnsupportedMethodException {
    }

    /**
     * Always returns HTTP 303 (see other)
     */
     @Override
     public int getResponseCode() {
         // The status is 303 although the body title says 302.
         return 303;
     }

     @Override
     public List<String> getResponseHeader(String pHeader) {
         // An unknown header name yields an empty list.
         final List<String> list = new ArrayList<>(1);
         final String value = mHeaders.get(pHeader);
         if (value != null) {
             list.add(value);
         }
         return list;
     }

     @Override
     public List<String> getResponseHeaderNames() {
         return new ArrayList<>(mHeaders.keySet());
     }

     /**
      * Always returns an input stream with the content of:
      * <pre>
      * <!DOCTYPE HTML PUBLIC "-//IETF//DTD HTML 2.0//EN">
      * <html><head><title>302 Found</title></head>
      * <body><h1>Found</h1><p>The document has moved <a href="&lt;NEW LOCATION&gt;">here</a>.</p></body></html>
      * </pre>
      * where &lt;NEW LOCATION&gt; is the redirection URL.
      */
     @Override
     public InputStream getResponseInputStream() throws IOException {
         // Each call returns a new stream, so the body can be read more than once.
         return new ByteArrayInputStream(mResponseContent.getBytes("ASCII"));
     }
 }
