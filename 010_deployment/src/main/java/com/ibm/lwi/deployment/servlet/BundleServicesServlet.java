/*
 * A servlet that checks each request against a shared admin pattern, then passes the "type"
 * parameter to the OSGi bundle service to deploy, undeploy, start, stop or show the status of a
 * bundle, and writes the service's text reply as the response body. requestIsAuthenticated
 * compares a request parameter with a system property of the same name. On failure it can write a
 * localized denial and close the writer. doPost hands every request to doGet.
 */
package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.IBundleServices;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleServicesServlet extends HttpServlet {
	
    private BundleContext mContext = null;
	/**
	 * One name serves as both the system property key and the query-string parameter key.
	 */
	public static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
	private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment");	
	
	/**
	 * Authenticate a request by comparing a query-string parameter to a system-property value.
	 *
	 * The string value for the system-property (com.ibm.lwi.adminAuthPattern) must
	 * be equal to the string value for the HTTP query-string parameter (com.ibm.lwi.adminAuthPattern).
	 * 
	 * @param request -- The HttpServletRequest
	 * @param response -- The HttpServletResponse
	 * @param closeOnError -- If set true closes the HTTP stream on failed auth.
	 * @return true if successful authentication
	 */
	public static boolean requestIsAuthenticated( HttpServletRequest    request,
										   		  HttpServletResponse   response,
										   		  boolean               closeOnError)
	{
		String requestAdminPattern = request.getParameter(ADMIN_AUTH_PROPERTY);
		String systemAdminPattern = System.getProperty(ADMIN_AUTH_PROPERTY);

		// Both values must be non-null and non-empty, so an unset property or an empty parameter
		// always denies; MessageDigest.isEqual then compares the UTF-8 bytes of the two strings.
		if ( (  requestAdminPattern        !=  null  ) &&
			 (  requestAdminPattern.length()       != 0  ) &&
			 (  systemAdminPattern                 !=  null)  &&
	    	 (  systemAdminPattern.length()        != 0     ) &&
			 (  MessageDigest.isEqual( systemAdminPattern.getBytes(Charset.forName("UTF-8")),
			                           requestAdminPattern.getBytes(Charset.forName("UTF-8")) ) ) )
		{
			return true;
		}
		
		// When closeOnError is false, the response is left untouched and the caller decides what
		// to write.
		if (closeOnError) {
		     String output = msgs.getString("ALR0273E_ACCESS_DENIED");
		     
		     PrintWriter out;
			// A failure while writing the denial is printed and not rethrown, so the method still
			// returns false.
			try {
				out = response.getWriter();
				out.write(output);
				out.flush();
			     out.close();				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}	

	public  void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
		// Stays empty if type matches no command, so an empty body is written.
		String output = new String();
		String type = request.getParameter("type");
	
		request.getSession();
		LWIDeploymentActivator.getBundleContext();
		
		// Failed authentication has already closed response with message.
		if ( !requestIsAuthenticated( request, response, true ) ) return;
		
		mContext = LWIDeploymentActivator.getBundleContext();
		// The service is looked up by interface name on every request.
		ServiceReference servref = mContext.getServiceReference("com.ibm.lwi.deployment.services.IBundleServices");
	    IBundleServices service = (IBundleServices) mContext.getService(servref);

	    // Each command accepts its bare or dash-prefixed name in any case, e.g. "Deploy" or
	    // "-deploy", so at most one of these blocks runs.
	    if (type.equalsIgnoreCase("deploy") || type.equalsIgnoreCase("-deploy")) {
	        String file = request.getParameter("file");
	        long rc = service.deploy(file);
	        // A negative result from deploy means failure and the service's error message is sent;
	        // a result of 42 gives "Bundle id is 42".
	        if (rc < 0) {
	            output = service.getErrorMsg();
	        } else {
	            output = "Bundle id is " + rc ;
	        }
	    }

	    if (type.equalsIgnoreCase("undeploy") || type.equalsIgnoreCase("-undeploy")) {
	        // Undeploy reads its identifier from the "file" parameter, while start, stop and
	        // status read "id".
	        String id = request.getParameter("file");
	        output = service.undeploy(id);
	    }


	    if (type.equalsIgnoreCase("start") || type.equalsIgnoreCase("-start")) {
	        String id = request.getParameter("id");
	        output = service.start(id);
	    }


	    if (type.equalsIgnoreCase("stop") || type.equalsIgnoreCase("-stop")) {
	        String id = request.getParameter("id");
	        output = service.stop(id);
	    }

	    if (type.equalsIgnoreCase("status") || type.equalsIgnoreCase("-status")) {
	        String id = request.getParameter("id");
	        output = service.showstatus(id);
	    }
	    
	    // getWriter sits outside the try, so its IOException reaches the container; write errors
	    // are only printed.
	    PrintWriter out = response.getWriter();
		try {
			out.write(output);
			out.flush();
		     out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
