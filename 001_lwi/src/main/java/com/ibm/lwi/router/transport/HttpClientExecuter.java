/*
 * Forwards an incoming servlet request to the destination URI of an IRouterConnection through one
 * static HttpClient. It then exposes the remote status, headers and body through the
 * IRequestExecuter getters. The constructor registers a process-wide "https" protocol built from
 * the given key store and trust store settings. execute picks an HttpMethod by the request's verb,
 * copies the query string and headers, runs the method on the shared client and stores the status
 * on the connection. The mHttpMethod field is the state that execute and the getters share, so
 * each instance serves one request. The getters throw IllegalStateException until execute has
 * built a method.
 */
package com.ibm.lwi.router.transport;

import com.ibm.lwi.router.IRequestExecuter;
import com.ibm.lwi.router.IRouterConnection;
import com.ibm.lwi.router.ProcessingException;
import com.ibm.lwi.router.resolve.errors.RouteRuleResolvingProcessingException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * HttpClientExecuter is used for executing a HTTP request and storing result.
 * This class uses HttpClient and AuthSSLProtocolSocketFactory.
 *
 */

public class HttpClientExecuter implements IRequestExecuter {
    static final Class<HttpClientExecuter> CLASS = HttpClientExecuter.class;
    /**
     * Passed as the source class to every logp call below.
     */
    static final String CLASS_NAME = CLASS.getName();
    /**
     * The logger is named after the package, so this class shares it with the other executers and
     * with the factory.
     */
    static final Logger LOGGER =
            Logger.getLogger(CLASS.getPackage().getName());

    static String copyright() {
        return Copyright.IBM_COPYRIGHT;
    }

    /** Maximum number of connections with each destination host.
     */
    private static final int MAX_CONNECTIONS_PER_HOST = 256;
    /** Maximum number of simultaneous connections.
     */
    private static final int MAX_TOTAL_CONNECTIONS = 256;

    /**
     * Shared connection manager.
     */
    protected final static HttpConnectionManager mConnectionManager;
    /**
     * Shared HTTP client.
     */
    protected final static HttpClient sClient;

    /* Set up shared connection manager and HTTP client.
     */
    static {
        // A multithreaded manager lets the single static client serve concurrent execute calls.
        // Both limits are 256, so one destination host may use the whole pool.
        mConnectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = mConnectionManager.getParams();
        params.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
        params.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
        // Built on the shared manager, so pooled connections are reused across all instances.
        sClient = new HttpClient(mConnectionManager);
        HttpClientParams cparams = sClient.getParams();
        /*
         * Preemptive authentication is disabled.
         */
        cparams.setAuthenticationPreemptive(false);
        // Response cookies are not kept in the shared client's state, so one caller's cookies are
        // never added to another caller's request. Cookie headers from the servlet request are
        // still forwarded as plain headers by copyHeaders.
        cparams.setCookiePolicy(CookiePolicy.IGNORE_COOKIES);
    }

    /**
     * HTTP method
     */
    HttpMethod mHttpMethod;

    /**
     * Constructor for HttpClientExecuter. 
     * Registers the "https" protocol backed by an AuthSSLProtocolSocketFactory
     * built from the given key store and trust store settings.
     */
    public HttpClientExecuter(URL pKeyStoreURL, String pKeyStorePassword, 
                              URL pTrustedStoreURL, String pTrustedStorePassword) {
        
        final String METHOD_NAME = "HttpClientExecuter";
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "enter: (pKeyStoreURL, pKeyStorePassword, pTrustedStoreURL, pTrustedStorePassword):");
        }
        // Null URLs or passwords are passed on as given; ExecutionFactoryImpl supplies null when
        // no store was configured.
        ProtocolSocketFactory authFactory = new AuthSSLProtocolSocketFactory(pKeyStoreURL, pKeyStorePassword, 
                                                                             pTrustedStoreURL, pTrustedStorePassword);
        Protocol authHttps = new Protocol("https", authFactory, 443);
        // The registry is static, so each new executer replaces the "https" entry for the whole
        // JVM. The last constructed instance's stores then apply to every https destination, and
        // 443 is used when the URI gives no port.
        Protocol.registerProtocol("https", authHttps);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "exit:");
        }
    }
    
    
    /**
     * Execute the request using argument IRouterConnection
     * @see com.ibm.lwi.router.IRequestExecuter#execute(IRouterConnection pRouterConnection)
     * 
     */
     @Override
    public void execute(IRouterConnection pRouterConnection)
        throws IOException,
               UnsupportedMethodException,
               ProcessingException {
        final String METHOD_NAME = "execute";
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "enter: (pRouterConnection):");
        }
        // ExecutionFactoryImpl sends null destinations to NullDestinationExecuter. This check
        // covers direct use and reports the case as a route-resolving failure.
        final URI uri = pRouterConnection.getDestination();
        if (uri == null) {
            LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "null destination");
            throw new RouteRuleResolvingProcessingException("Null destination");
        }
        final String url = uri.toString();
        final HttpServletRequest req = pRouterConnection.getServletRequest();
        // Verbs are compared ignoring case, so "post" selects PostMethod. Any other verb, such as
        // OPTIONS, ends in UnsupportedMethodException before anything is sent.
        final String method = req.getMethod();
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "Requested method " + method);
        }
        if ("POST".equalsIgnoreCase(method)) {
            mHttpMethod = new PostMethod(url);
            // A null stream leaves the POST without a body. The same rule applies to PUT below.
            final InputStream is = pRouterConnection.getRequestInputStream();
            if (is != null) {
                ((PostMethod)mHttpMethod).
                        setRequestEntity(new InputStreamRequestEntity(is));
            }
        } else if ("GET".equalsIgnoreCase(method)) {
            mHttpMethod = new GetMethod(url);
        } else if ("HEAD".equalsIgnoreCase(method)) {
            mHttpMethod = new HeadMethod(url);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            mHttpMethod = new DeleteMethod(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            mHttpMethod = new PutMethod(url);
            final InputStream is = pRouterConnection.getRequestInputStream();
            if (is != null) {
                ((PutMethod)mHttpMethod).
                        setRequestEntity(new InputStreamRequestEntity(is));
            }
        } else {
            throw new UnsupportedMethodException("unsupported HTTP method - "+
                    method);
        }
        // Replaces any query parsed from the destination URI with the incoming request's query.
        // For example, destination "/a?x=1" with incoming "y=2" is sent as "/a?y=2".
        mHttpMethod.setQueryString(req.getQueryString());
        mHttpMethod.setDoAuthentication(false);
        // Authentication challenges and 3xx redirects are not acted on by the client. They come
        // back to the router as the response code and headers.
        mHttpMethod.setFollowRedirects(false);
        // Must run after the method is built, because copyHeaders reads the method's URI to set
        // the host header.
        copyHeaders(req);
        long timeBefore = 0L;
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "http client before execute");
            // Logged after copyHeaders, so the trace shows the headers that are actually sent.
            printRouterToRemoteServer();
            // The start time is taken only when FINE is on, matching the only branch that computes
            // the elapsed time.
            timeBefore = System.currentTimeMillis();
        }        

        // Returns the status once the response headers are read; the body is left for
        // getResponseInputStream. An IOException propagates here, and then the connection's
        // response code is not set.
        final int ret = sClient.executeMethod(mHttpMethod);
        pRouterConnection.setResponseCode(ret);

        if (LOGGER.isLoggable(Level.FINE)) {
            final long timeAfter = System.currentTimeMillis();
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "http client after execute, execution time =" + 
                      (timeAfter - timeBefore));
            printRemoteServerToRouter();
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "exit:");
        } 
    }

    /**
     * Writes the outgoing URI, query and headers as one FINE record. A URIException from getURI is
     * logged at INFO and dropped, so tracing cannot fail the request.
     */
    protected void printRouterToRemoteServer(){
        final String METHOD_NAME = "printRouterToRemoteServer";
        if (LOGGER.isLoggable(Level.FINE)) {
            try {
                final StringBuffer sb = new StringBuffer();
                sb.append(" router to remote server ");
                sb.append("\nURI: ");
                sb.append(mHttpMethod.getURI());
                sb.append(" Query string: ");
                sb.append(mHttpMethod.getQueryString());
                sb.append("\nHeaders:");
                Header[] headers = mHttpMethod.getRequestHeaders();
                for(int i = 0; i < headers.length; i++){
                    sb.append(headers[i].getName());
                    sb.append(":");
                    sb.append(headers[i].getValue());
                    sb.append(" ");
                }
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                        sb.toString());
            }
            catch(URIException e){
                final String abort = "from trace";
                LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, abort, e);
            }
        }
    }    
    
    /**
     * Logs the remote status code and the response headers as one FINE record.
     */
    private void printRemoteServerToRouter(){
        final String METHOD_NAME = "printRemoteServerToRouter";
        if (LOGGER.isLoggable(Level.FINE)) {
            final StringBuffer sb = new StringBuffer();
            sb.append("remote server to router: ");
            sb.append("Status code: ");
            sb.append(mHttpMethod.getStatusCode());
            sb.append("\nHeaders:");
            Header[] headers = mHttpMethod.getResponseHeaders();
            for(int i = 0; i < headers.length; i++){
                sb.append(headers[i].getName());
                sb.append(":");
                sb.append(headers[i].getValue());
            }
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                    sb.toString());
        }    
    }
    
    private void copyHeaders(HttpServletRequest pRequest) throws URIException {
        final Enumeration<?> headerNames = pRequest.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            final String headerName = (String)headerNames.nextElement();

            if ("host".equalsIgnoreCase(headerName)) {
                continue;
            }

            final Enumeration<?> headerValues = pRequest.getHeaders(headerName);
            // A null enumeration is skipped, so a header name with no readable values is not
            // copied.
            if (headerValues != null) {
                while (headerValues.hasMoreElements()) {
                    final String currValue = (String)headerValues.nextElement();
                    mHttpMethod.addRequestHeader(headerName, currValue);
                }
            }
        }
        // A URIException here propagates to execute; it is an IOException in HttpClient.
        final org.apache.commons.httpclient.URI uri = mHttpMethod.getURI();
        mHttpMethod.addRequestHeader("host", uri.getHost());
    }

     @Override
    public List<String> getResponseHeaderNames() {
        // Also true for an instance whose execute threw on an unsupported verb before assigning
        // the method.
        if (mHttpMethod == null) {
             throw new IllegalStateException("was not executed");
        }
        final Header[] headers = mHttpMethod.getResponseHeaders();
        // Each name is kept once, in order of first appearance. Two Set-Cookie headers yield one
        // "Set-Cookie" entry. The contains check is case-sensitive.
        final List<String> ret = new ArrayList<String>(headers.length);
        for (int i = 0; i < headers.length; i++) {
            if (!ret.contains(headers[i].getName())) {
                ret.add(headers[i].getName());
            }
        }
        return ret;
    }
    
     @Override
    public List<String> getResponseHeader(String header) {
        if (mHttpMethod == null) {
             throw new IllegalStateException("was not executed");
        }
        // HttpClient matches the name ignoring case and returns every occurrence, so a repeated
        // header gives all its values in order. An absent header gives an empty list.
        final Header[] respHeader = mHttpMethod.getResponseHeaders(header);
        final List<String> ret = new ArrayList<String>(respHeader.length);
        for (int i = 0; i < respHeader.length; i++) {
            ret.add(respHeader[i].getValue());
        }
        return ret;
    }
    
     @Override
    public int getResponseCode() {
        if (mHttpMethod == null) {
             throw new IllegalStateException("was not executed");
        }
        // The same value that execute stored on the connection.
        return mHttpMethod.getStatusCode();
    }

     @Override
    public InputStream getResponseInputStream() throws IOException {
        if (mHttpMethod == null) {
             throw new IllegalStateException("was not executed");
        }
        // The stream reads from the pooled connection that executeMethod used, so the caller must
        // consume it.
        return mHttpMethod.getResponseBodyAsStream();
    }
 }
