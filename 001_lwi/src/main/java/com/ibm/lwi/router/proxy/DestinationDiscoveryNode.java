/*
 * Resolves each proxied request to a concrete application instance and then hands the request to
 * the next node. process decodes the request URI and reads the destination cookie if one is
 * present. It maps the path to an application cluster and, through mapRequest, asks the Planner
 * service obtained from the tracker for candidate properties. From those properties it takes the
 * host and, depending on the request scheme, a plain or secure port, using getWebPort to parse the
 * plain port list. It then builds the target URI, stores it on the connection, and only then calls
 * the next node; any failure ends in a ProcessingException and the next node is not called.
 */
package com.ibm.lwi.router.proxy;

import com.ibm.lwi.ApplicationClusterID;
import com.ibm.lwi.planner.routingService.GetCandidate;
import com.ibm.lwi.router.GetCandidateServiceTracker;
import com.ibm.lwi.router.IProxyNode;
import com.ibm.lwi.router.IRouterConnection;
import com.ibm.lwi.router.ProcessingException;
import com.ibm.lwi.router.utils.CookieUtils;
import com.ibm.lwi.router.utils.PathToApplicationClusterIDTranslator;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * A step to find application instance and set URI to point to this instance.
 * It uses application path defined in request object and available application instances
 * information obtained from Planner.
 */
public class DestinationDiscoveryNode implements IProxyNode
{
    static final Class<DestinationDiscoveryNode> CLASS = DestinationDiscoveryNode.class;
    static final String     CLASS_NAME = CLASS.getName();
    /**
     * The logger is named after the package, so all classes in this package that use the same
     * lookup share it.
     */
    static final Logger     LOGGER = Logger.getLogger(CLASS.getPackage().getName());
    
    static String copyright()
    {
        return com.ibm.lwi.router.proxy.Copyright.IBM_COPYRIGHT;
    }
     
    static Map<String,Integer> previousValues = new HashMap<String,Integer>();
    
    // Navigation step using for dispatching request
    private final IProxyNode mNext;


    /**
     * The tracker is asked for the service again on every request, so a Planner that appears or
     * disappears takes effect without rebuilding this node.
     */
    private GetCandidateServiceTracker mGetCandidate;


    public DestinationDiscoveryNode( IProxyNode pNext,  GetCandidateServiceTracker getCandidateServiceTracker) throws MalformedURLException
    {
        final String METHOD_NAME = "DestinationDiscoveryNode"; //$NON-NLS-1$
        
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp( Level.FINE,   CLASS_NAME, METHOD_NAME, "enter: (pNext):" );

        mNext = pNext;
        
        mGetCandidate = getCandidateServiceTracker;

    }

    public void process( IRouterConnection pRequestContext ) throws ProcessingException
    {
        final String METHOD_NAME = "process"; //$NON-NLS-1$
        
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,"enter: (pRequestContext):");

        HttpServletRequest req = pRequestContext.getServletRequest();
        
        String path;
        try {
            // decode the request URI before detecting the application
            path = URLDecoder.decode(req.getRequestURI().replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
            LOGGER.logp(Level.SEVERE,   CLASS_NAME, METHOD_NAME, "decoding failed", e1);
            throw new ProcessingException("Can not find applicationName");
        }
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE,   CLASS_NAME, METHOD_NAME, "path=" + String.valueOf(path));
        
        Cookie[] cookies = req.getCookies();
        String cookieDestination = null;
        
        if(cookies!=null){
	      	// If several cookies have the configured name, matched without regard to case, the
	      	// last one wins; with no match the value stays null and the Planner chooses freely.
	      	for( Cookie lCookie : cookies ){
		      	   if( LOGGER.isLoggable(Level.FINE) )
		               LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Request " + CookieUtils.cookieToString(lCookie) );
		     
		      	   if( lwi_FAB_COOKIE.equalsIgnoreCase(lCookie.getName()) ) {
		      		   cookieDestination = lCookie.getValue();
		      		 
		      	   }
	      		}
      		}

        
        Properties destinationProperties;
		try {
			// Any exception thrown while translating the path or querying the Planner is wrapped,
			// so callers only ever see ProcessingException from this step.
			destinationProperties = mapRequest(PathToApplicationClusterIDTranslator.getApplicationClusterID(path),cookieDestination);
		} catch (Exception e) {
			String abort = e.getMessage();
			LOGGER.logp(Level.SEVERE,   CLASS_NAME, METHOD_NAME, abort, e);
            throw new ProcessingException(e);
        }
		
        // A null result covers three cases: the Planner is not tracked, the Planner call threw, or
        // no instance was found. The cluster ID is looked up again only to name the application in
        // the error.
        if( destinationProperties==null ) {
        	String applicationName = null;
        	ApplicationClusterID appId = PathToApplicationClusterIDTranslator.getApplicationClusterID(path); 
        	if (appId != null) {
        		applicationName = appId.getName();
        	}

        	if (LOGGER.isLoggable(Level.SEVERE)) {
        		LOGGER.severe( "Can not find application instance for " +applicationName);
        	}
            throw new ProcessingException("Can not find application instance for " + applicationName );
		}
        
        // set up path and query
        String host = destinationProperties.getProperty("WebHost");        
        String scheme = req.getScheme();
        int port=0;
        // The request scheme picks the port source: http parses the WebPort list, and https reads
        // the single WebSecurePort. Any other scheme leaves port at 0 and is rejected below.
        if (scheme.equals("http"))
        	port = getWebPort(destinationProperties.getProperty("WebPort"));        	
        else if  (scheme.equals("https")){
        	String sPort=destinationProperties.getProperty("WebSecurePort");
        	// A missing, empty or non-numeric secure port leaves port at 0; the parse failure is
        	// only logged here and is turned into an error by the check below.
        	try{
        		if (sPort!=null && !sPort.equals(""))
        		port = Integer.parseInt(sPort);
        		// if no WebSecurePort specified - keep port = 0 to report about a problem
        	}  
        	catch (Throwable e)
        	{
        		if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.severe( "Can not find port for secure web, prot found is  " +sPort);
                }
        	}	
        }
     
        // Zero is the "no usable port" marker shared by getWebPort and the https branch.
        if (port==0) {
        	if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.severe( "Can not find port for " +destinationProperties.getProperty("ContainerName")+", schema provided was "+scheme);
            }
            throw new ProcessingException("Can not find port for " + destinationProperties.getProperty("ContainerName") );
        }
  
        // A null WebHost, or a port outside 0..65535, makes this constructor throw
        // IllegalArgumentException; that exception is not caught here.
        InetSocketAddress endPoint =
            new InetSocketAddress( host, port );

        URI destination;
        try {
            // The multi-argument URI constructor quotes characters that are illegal in the path
            // and query, so the decoded path is re-escaped; for example, a space becomes %20.
            destination = new URI(req.getScheme(),
                            null, endPoint.getHostName(),
                                 endPoint.getPort(),
                                 PathToApplicationClusterIDTranslator.updateRequestPath(path),
                                  req.getQueryString(), null);
            if( LOGGER.isLoggable(Level.INFO) )
            {
                LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "destination = " + destination );
                pRequestContext.setDestination(destination);
            }
            // The destination must be set before the next node runs, because later steps work from
            // the connection rather than from the original request URI.
            pRequestContext.setDestination(destination);
        } catch (URISyntaxException e) {
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            throw new ProcessingException(e);
        }
        
        // The next node runs only after the destination has been set.
        mNext.process( pRequestContext );
        
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,"exit:");
    }

    
    /**
     * @param arrayOfPorts value of the WebPort field of Planner response
     * @return the last port number of the list, or 0 if it can not be determined
     */
    private int getWebPort(String arrayOfPorts) {
    	final String METHOD_NAME = "getWebPort"; //$NON-NLS-1$
    	
    	if ( arrayOfPorts ==null) {
    		if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Property web port is not defined");
    		}
    		return 0;
    	}
    	// The value must look like a bracketed list with at least one character inside, such as
    	// "[8080]"; "[]" and unbracketed values yield 0.
    	if (arrayOfPorts.length()<3 || '[' != arrayOfPorts.charAt(0) || ']' != arrayOfPorts.charAt(arrayOfPorts.length()-1)) {
    		if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Property web port is illegal: "+arrayOfPorts);
    		}
    		return 0;
    	}
		String listOfPorts=arrayOfPorts.substring(1, arrayOfPorts.length()-1);

		// Only the last entry is used. For example, "[8080,9080]" gives 9080. Entries are not
		// trimmed, so "[8080, 9080]" fails to parse " 9080" and returns 0.
		String[] ports=listOfPorts.split(",");
    	if (ports==null || ports.length<1) {
    		if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Property web port can not parsed: "+arrayOfPorts);
    		}
    		return 0;
       	}
    	try {    		
    		int port = Integer.parseInt(ports[ports.length-1]);
    		return port;
    	} catch (NumberFormatException e) {
    		if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "port can not parsed: "+ports[ports.length-1]);
    		}
    		return 0;
    	}
	}

    /**
     * Delegates to Planner to select application instance.
     * @param clusterID the application cluster of the request
     * @param cookieContainer the destination taken from the request cookie, or null
     * @return the destination properties, or null if no instance was found
     */
    private Properties mapRequest(ApplicationClusterID clusterID, String cookieContainer)
    {
        final String METHOD_NAME = "mapRequest"; //$NON-NLS-1$
        
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "mapRequest of clusterID ="+clusterID+" cookieDestination="+cookieContainer);


        // The cookie value is passed to the Planner as a preferred instance, and the Planner makes
        // the final choice.
        String applicationName = clusterID.getName();
        Properties destinationProperties = null;

        // A missing Planner, or any exception it throws, is logged and turned into a null result
        // instead of being propagated.
        GetCandidate getCandidateService=mGetCandidate.getServiceObject();
        try
        {
	        if (getCandidateService == null) {
	            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Planner currently is not available");
	        }
	        else {
	        	destinationProperties = getCandidateService.getCandidate(applicationName, cookieContainer);
	        }
        }
        catch (Exception e)
        {
        	 LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Planner is not available");
        }
            
        if(destinationProperties!=null){
        	if (LOGGER.isLoggable(Level.FINE))
        		LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "chosen destination is "+destinationProperties);        	
        } else {
        	if (LOGGER.isLoggable(Level.SEVERE))
        		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Application instance not found" );        	
        }
        return destinationProperties;
    }  
    
    /**
     * This is the cookie name process looks for, compared without regard to case.
     */
    public final static String lwi_FAB_COOKIE="lwiCookie";
   
    public final static String lwi_FAB_COOKIE_DELIMETER="_";
          
		
}
