/*
 * Proxies HTTP requests: init reads key store and trust store settings, decrypts their passwords,
 * builds a chain of proxy nodes around an ExecutionFactoryImpl and wraps it in a ProxyFacade, and
 * each handled HTTP method then hands the request to that facade through doWork. Store settings
 * come first from the local container's properties, fetched through the HA registry and DB
 * services, with JVM system properties as fallback. The static logger and class name are set in
 * init, so init must run before any request method. Any failure in init becomes a
 * ServletException.
 */
package com.ibm.lwi.router.servlet;

import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.router.GetCandidateServiceTracker;
import com.ibm.lwi.router.IProxyFacade;
import com.ibm.lwi.router.IProxyNode;
import com.ibm.lwi.router.TrackerForInternalHaServices;
import com.ibm.lwi.router.proxy.DestinationDiscoveryNode;
import com.ibm.lwi.router.proxy.EmptyPathRedirector;
import com.ibm.lwi.router.proxy.OutputNode;
import com.ibm.lwi.router.proxy.ProxyFacade;
import com.ibm.lwi.router.transport.ExecutionFactoryImpl;
import com.ibm.lwi.router.utils.LWIPasswordDecryption;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RouterServlet
    extends HttpServlet
    implements Servlet
{
	/**
	 * Keys used in both the container properties and the system property fallback; the password
	 * keys hold values that are still encrypted.
	 */
	private static final String CONTAINER_TRUST_STORE_PASSWORD_KEY = "com.ibm.lwi.ha.router.truststore.password";

	private static final String CONTAINER_TRUST_STORE_PATH_KEY = "com.ibm.lwi.ha.router.truststore.path";

	private static final String CONTAINER_KEY_STORE_PASSWORD_KEY = "com.ibm.lwi.ha.router.keytstore.password";

	private static final String CONTAINER_KEY_STORE_KEY = "com.ibm.lwi.ha.router.keystore.path";

	static String copyright()
    {
        return com.ibm.lwi.router.servlet.Copyright.IBM_COPYRIGHT;
    }

	private static final long serialVersionUID = 1L;

	/**
	 * Entry point of the node chain, assigned only at the end of a successful init, so it stays
	 * null if init fails.
	 */
	private IProxyFacade mFacade;
    private GetCandidateServiceTracker mGetCandidateServiceTracker;
    /**
     * Supplies the HA registry and DB services init needs; the one-argument constructor leaves it
     * null, and init then throws a NullPointerException that its catch turns into a
     * ServletException.
     */
    private TrackerForInternalHaServices mHaInternalServicesTracker;

    /**
     * Static, set by init from the runtime class and shared by all instances; doWork reads LOGGER,
     * so it depends on init having run.
     */
    static String CLASS_NAME;
    static Logger LOGGER;

    public RouterServlet(GetCandidateServiceTracker getCandidateServiceTracker)
    {
        mGetCandidateServiceTracker = getCandidateServiceTracker;
    }
    
    public RouterServlet(GetCandidateServiceTracker getCandidateServiceTracker,
    		TrackerForInternalHaServices haInternalServicesTracker )
    {
        mGetCandidateServiceTracker = getCandidateServiceTracker;
        mHaInternalServicesTracker = haInternalServicesTracker;
    	
    }

    public void init() throws ServletException
    {
        Class<?> CLASS = this.getClass();
        CLASS_NAME = CLASS.getName();
        LOGGER = Logger.getLogger( CLASS.getPackage().getName() );

        String method = "init";
        
        final Properties systemProperties = System.getProperties();
        // Console output is on only when this property is exactly "true"; any other value or an
        // absent property leaves it off.
        final String consolePrintout = systemProperties.getProperty("com.ibm.lwi.ha.console.printout", "false");
        
        String trustStore = null;
        String trustStorePassword = null;
        String decryptedTrustStorePassword = null;
        String decryptedKeyStorePassword = null;
        String keyStore = null;
        String keyStorePassword = null;
        
        Properties prop = null;
        
        boolean printToConsole = consolePrintout.equals("true");
        
        try
        {
            HaRegistryCacheService registry = mHaInternalServicesTracker
					.getHaRegistryService();
            String localContainerName = registry.getLocalContainerName();
            // Without a container name no properties are fetched, prop stays null, and the branch
            // below logs a second warning.
            if (localContainerName != null) {
                prop = mHaInternalServicesTracker.getDBService().dbGetContainerProperties(localContainerName);
            }
            else
            {
            	LOGGER
			    .logp(
				    Level.WARNING,
				    CLASS_NAME,
				    method,
					"Unable to obtain local container name, router " +
					"will not support SSL connection");
            	
            }
            if(prop!=null){
            	trustStore = prop.getProperty(CONTAINER_TRUST_STORE_PATH_KEY);
            	trustStorePassword = prop.getProperty(CONTAINER_TRUST_STORE_PASSWORD_KEY);
            	keyStore = prop.getProperty(CONTAINER_KEY_STORE_KEY);
            	keyStorePassword = prop.getProperty(CONTAINER_KEY_STORE_PASSWORD_KEY);

            	decryptedTrustStorePassword = trustStorePassword;
            	decryptedKeyStorePassword = keyStorePassword;

            	// try the system properties if no values found in container level properties
            	if(trustStore == null || trustStore.equals("") || trustStorePassword == null )
            	{
            		LOGGER.logp(
            				Level.WARNING,
            				CLASS_NAME,
            				method,
            				"Missing or empty container properties for truststore and/or " +
            				"truststore password, trying to read from system properties");
            		trustStore = System.getProperty(CONTAINER_TRUST_STORE_PATH_KEY);
            		trustStorePassword = System.getProperty(CONTAINER_TRUST_STORE_PASSWORD_KEY);
            	}

            	// try the system properties if no values found in container level properties
            	if(keyStore == null || keyStore.equals(""))
            	{
            		LOGGER.logp(
            				Level.WARNING,
            				CLASS_NAME,
            				method,
            				"Missing or empty container properties for keystore and/or " +
            				"keystore password, trying to read from system properties");
            		keyStore=System.getProperty(CONTAINER_KEY_STORE_KEY);
            		keyStorePassword=System.getProperty(CONTAINER_KEY_STORE_PASSWORD_KEY);  
            	}

            	if(printToConsole)
            	{
            		{
                		// Passwords themselves are not printed, only "null" or "***".
                		System.out.println("using truststore ["+trustStore+"], and encrypted password [" + (trustStorePassword == null ? "null" : "***") + "]" );
                		System.out.println("using keystore ["+keyStore+"], and encrypted password [" + (keyStorePassword == null ? "null" : "***") + "]" );
            		}
            	}

            	// The label becomes the method name in decryptPassword's warnings; a null result
            	// means no usable password for that store.
            	decryptedTrustStorePassword = decryptPassword(method +": trustStore",trustStore, trustStorePassword);
            	decryptedKeyStorePassword = decryptPassword(method +": keyStore", keyStore, keyStorePassword);
            }
            else
            {
            	LOGGER
			    .logp(
				    Level.WARNING,
				    CLASS_NAME,
				    method,
					"Can not obtain local container properties, router " +
					"will not support SSL connection");
            }

            // All four arguments are null when container properties were unavailable, and a
            // password is null wherever decryption was skipped or failed.
            ExecutionFactoryImpl securedExecFactory = new ExecutionFactoryImpl(keyStore, decryptedKeyStorePassword,trustStore, decryptedTrustStorePassword);
            
            

            // Built inside out: OutputNode gets null and the execution factory, each later node
            // wraps the previous one, and the facade receives the last one created.
            IProxyNode node = new OutputNode(null,securedExecFactory);
                        
            node = new DestinationDiscoveryNode( node, mGetCandidateServiceTracker );

            node = new EmptyPathRedirector( node );

            mFacade = new ProxyFacade( node );

        }
        catch(Throwable e)
        {
        	// Any Throwable lands here, Errors and NullPointerExceptions from a missing tracker or
        	// service included, and is logged with its stack trace.
        	String abort = e.getMessage();
        	LOGGER.logp(Level.WARNING, CLASS_NAME, "init",abort, e);
        	if(printToConsole)
        	{
        		e.printStackTrace();
        	}
        	// A ServletException from init keeps the container from putting this servlet into
        	// service.
        	throw new ServletException("Can not initializate");
        }
    }

	/**
	 * Decrypts a store password; logs a warning and returns null when the
	 * store or password is missing or decryption fails.
	 * @param method
	 * @param store
	 * @param storePassword
	 * @return
	 */
	private String decryptPassword(String method, String store,
			String storePassword) {
		
		String decryptedStorePassword = null;
		// Decryption runs only when both path and password are non-null and non-empty; otherwise
		// the warning names the store and masks the password.
		if(store != null && storePassword != null && !store.equals("") && !storePassword.equals("") )
		{
			try
			{
				// Any Throwable from decryption is swallowed after a warning, leaving the result
				// null.
				decryptedStorePassword = LWIPasswordDecryption.decriptPassword(storePassword);
			}catch (Throwable e) {
				LOGGER.logp(
						Level.WARNING,
						CLASS_NAME,
						method,
						"unable to de" +
						" crypt keystore password :" +
						e.getMessage());
			}
		}
		else
		{
			LOGGER.logp(
					Level.WARNING,
					CLASS_NAME,
					method,
					"Missing or empty properties for store and/or store password:" +
					" store=" + store
					+ ", password=" 
					+ (storePassword == null ? "null" : "***"));
		}
		return decryptedStorePassword;
	}

    /**
     * Nothing is released here; the facade and trackers are left as they are.
     */
    public void destroy()
    {
    }

    /**
     * Exceptions from the facade are logged at SEVERE and, while the response is not yet committed,
     * answered with an internal server error. If init failed, mFacade
     * is null and the resulting NullPointerException is caught here too.
     */
    private void doWork( HttpServletRequest pRequest, HttpServletResponse pResponse )
        throws ServletException, IOException
    {
        final String METHOD_NAME = "doWork";

        // The isLoggable check skips building log messages when FINE is off.
        if(LOGGER.isLoggable(Level.FINE)){
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pRequest, pResponse):");
        }
        
        if(LOGGER.isLoggable(Level.FINE)){
            StringBuilder sb = new StringBuilder( );
    
            sb.append( "HTTP " );
            sb.append( pRequest.getMethod() );
            sb.append( " request to " );
            sb.append( pRequest.getRequestURL() );
    
            LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString() );
        }
            
        try
        {
            // Only Exception is caught; an Error still propagates to the container.
            mFacade.process( pRequest, pResponse );
        }
        catch( Exception e )
        {
            LOGGER.logp( Level.SEVERE, CLASS_NAME, METHOD_NAME, "proxy failed", e );
            // On a committed response the status and headers are already sent and sendError would
            // throw IllegalStateException, so the failure is only logged.
            if( !pResponse.isCommitted() )
            {
                pResponse.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
        }
        
        if(LOGGER.isLoggable(Level.FINE)){
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
        }
    }

    /**
     * Every method overridden here delegates to doWork, so all are proxied alike; methods not
     * overridden keep HttpServlet's default handling.
     */
    protected void doGet( HttpServletRequest pRequest, HttpServletResponse pResponse )
        throws ServletException, IOException
    {
        doWork( pRequest, pResponse );
    }

    protected void doPost( HttpServletRequest pRequest, HttpServletResponse pResponse )
        throws ServletException, IOException
    {
        doWork( pRequest, pResponse );
    }

    protected void doPut( HttpServletRequest pRequest, HttpServletResponse pResponse )
        throws ServletException, IOException
    {
        doWork( pRequest, pResponse );
    }

    protected void doDelete( HttpServletRequest pRequest, HttpServletResponse pResponse )
        throws ServletException, IOException
    {
        doWork( pRequest, pResponse );
    }

    /**
     * Overriding doHead sends HEAD through the proxy instead of HttpServlet's default, which runs
     * doGet and discards the body.
     */
    protected void doHead( HttpServletRequest pRequest, HttpServletResponse pResponse )
        throws ServletException, IOException
    {
        doWork( pRequest, pResponse );
    }
}
