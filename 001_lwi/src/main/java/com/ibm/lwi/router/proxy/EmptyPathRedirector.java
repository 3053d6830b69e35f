package com.ibm.lwi.router.proxy;

import com.ibm.lwi.router.IProxyNode;
import com.ibm.lwi.router.IRouterConnection;
import com.ibm.lwi.router.ProcessingException;
import com.ibm.lwi.router.transport.RedirectExecuter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This handler redirects requests whose path is empty or consists of a single segment.
 * A single-segment path such as /app is redirected to /app/
 */

public class EmptyPathRedirector implements IProxyNode {
    
    static final Class<EmptyPathRedirector> CLASS = EmptyPathRedirector.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    private final IProxyNode mNext;

    static String copyright() {
        return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.lwi.router.proxy\n(C) Copyright Example Corp. 2000. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    /**
     * Constructor
     * @param pNext next node in the chain
     */
    public EmptyPathRedirector (IProxyNode pNext) {
        mNext = pNext;
    }

    /**
     * Process:
     * <ul>
     * <li>empty path or "/": redirect to the destination mapped from the server name, or 404 if none
     * <li>single-segment path: redirect to the same path with a trailing '/'
     * <li>otherwise continue processing with the next node
     * </ul>
     * 
     * @param pRequestContext
     * @see com.ibm.lwi.router.IProxyNode#process(com.ibm.lwi.router.IRouterConnection)
     */
    public void process(IRouterConnection pRequestContext) throws ProcessingException {
        final String METHOD_NAME = "process";
        if ( LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pRequestContext):" );
        }

        HttpServletRequest req = pRequestContext.getServletRequest();

        String uriStr = req.getPathInfo();
        if ( uriStr == null || uriStr.length() == 0 || uriStr.equals("/")) {
            if ( LOGGER.isLoggable( Level.FINE ) ) {
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "uri=" + uriStr + " - redirect");
            }
            // use 303 See Other
            pRequestContext.setResponseCode( HttpServletResponse.SC_SEE_OTHER );

            // Route to a destination server
            String redirHost = null;
            try {
                 // Any exception from the mapping is only logged; redirHost stays null, so the
                 // request falls through to the 404 below.
                 redirHost = mapRequest(req.getServerName());
            } catch (Exception e) {
                String msg = e.getMessage();
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
            }
            // mapRequest always returns null, so an empty or "/" path always ends as 404,
            // replacing the 303 set above.
            if (redirHost == null) {
                pRequestContext.setResponseCode( HttpServletResponse.SC_NOT_FOUND );
            } else {
                // Redirect to the mapped destination
                RedirectExecuter rExecuter = new RedirectExecuter(redirHost,req.getMethod().equalsIgnoreCase("Head"));
                pRequestContext.setExecuter(rExecuter);
            }

        }
        else {
            String path = req.getPathInfo();
            // The search starts at index 1 to skip the leading '/'; "/app" gives -1, "/app/x"
            // gives 4.
            int indx = path.indexOf('/', 1);
            if( indx == -1 ) {
                // No second '/', redirect to the path with a trailing '/'
                URI slashURI; 
                try {
                    slashURI = new URI(req.getScheme(), null, req.getServerName(), req.getServerPort(),
                            req.getServletPath() + path + "/", req.getQueryString(), null);
                    pRequestContext.setResponseCode( HttpServletResponse.SC_SEE_OTHER );
                    // toASCIIString also percent-encodes non-ASCII characters, so the redirect
                    // target is pure ASCII.
                    RedirectExecuter rExecuter = new RedirectExecuter(slashURI.toASCIIString(),req.getMethod().equalsIgnoreCase("Head"));
                    pRequestContext.setExecuter(rExecuter);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e); 
                    // When the URI cannot be built, no executer is set and only the status code
                    // reports the failure.
                    pRequestContext.setResponseCode( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                } // end no second slash
            } else {
                // Only paths with at least two segments reach the next node; the redirect branches
                // end the chain here.
                mNext.process(pRequestContext);
            }
        }
        if ( LOGGER.isLoggable( Level.FINE ) ) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
        }
    }

   /**
    * Maps the server name to a redirect destination.
    * No mapping is done yet, so this always returns null.
    * @param hostName server name of the request
    * @return redirect URL
    * @throws Exception
    */
   private String mapRequest(String hostName) throws Exception {
        // Logging uses the package-wide logger, so FINE output follows the level set for
        // com.ibm.lwi.router.proxy.
        final String METHOD_NAME = "mapRequest";
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (hostName):" + hostName);
        }
        String redirectURL = null;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "chosen destination is " + redirectURL);
        }
        return redirectURL;
   }
} // end class
