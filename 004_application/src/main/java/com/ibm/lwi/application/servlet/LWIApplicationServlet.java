package com.ibm.lwi.application.servlet;

import com.ibm.lwi.application.LWIApplication;
import com.ibm.lwi.application.LWIApplicationActivator;
import com.ibm.lwi.application.services.ILWIApplicationServices;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

// ***************************************************************************
// LWIApplicationServlet
//  This is the command servlet for the embedded server.
//  @(#)09        1.9  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/servlet/LWIApplicationServlet.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:12
// ***************************************************************************
public class LWIApplicationServlet extends HttpServlet {
	
	/**
	 * SCCS Identifier for version and date
	 */
	public static final String _sccs_id = "@(#)09        1.9  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/servlet/LWIApplicationServlet.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:12";
	
	// Obtained from the application activator
	private BundleContext mContext = null;
	
	public static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";

	private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication");
	
	
	/**
	 * Verifies that the HTTPServletRequest is 
	 * authenticated.
	 * 
	 * @param request HTTPServletRequest from which the pattern is obtained.
	 * @param response HTTPServletResponse to which an error message is written, if requestAdminPattern is invalid.
	 * @param closeOnError If set to true the response will be closed if invalid accessPattern is found.
	 * @return true if requestAdminPattern is correct, false otherwise.
	 */
	private static boolean requestIsAuthenticated(HttpServletRequest request, HttpServletResponse response, boolean closeOnError) {
		// The pattern comes from a request parameter named by ADMIN_AUTH_PROPERTY, so it can
		// arrive in the query string or a POST form body.
		String requestAdminPattern = request.getParameter(ADMIN_AUTH_PROPERTY);
		
		// Verify Access Permission
		if (!LWIApplication.verifyAdminAuthPattern(requestAdminPattern)) {
			// With closeOnError false the caller is left to write its own response.
			if (!closeOnError) {
				return false;
			}
			
			String output = msgs.getString("ALR1327E_ACCESS_DENIED");
			try {
				PrintWriter out = response.getWriter();
				out.write(output);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();		
			}	
			return false;
		}
		return true;
	}
	/**
	 * Handles POST requests the same way as GET requests
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		doGet(request, response);
	}

	/**
	 * Executes the command given by the "type" request parameter
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String output = new String();
		String type = request.getParameter("type");
		// Creates a session if none exists, even for requests that are then denied.
		request.getSession();
		
		// Reject requests without a valid admin pattern
		if(!requestIsAuthenticated(request,response,true)){
			return;
		}
		
		// Get a reference to the ILWIApplicationServices service implementation
		mContext = LWIApplicationActivator.getBundleContext();
		
		// Looked up by interface name on every request; if no service is registered the reference
		// is null.
		ServiceReference servref =  mContext
					.getServiceReference("com.ibm.lwi.application.services.ILWIApplicationServices");
		ILWIApplicationServices service = (ILWIApplicationServices)mContext.getService(servref);
		
		// Unknown or missing "type" values run nothing and write an empty body, as does "restart",
		// which returns no text.
		if ("stop".equalsIgnoreCase(type)) {
			service.stop();
			output = service.getErrorMsg();
		} else if ("status".equalsIgnoreCase(type)) {
			// When a "file" parameter is present, status is not queried and the body stays empty.
			String file = request.getParameter("file");
			if (file == null) {
				output = service.status();
			}
		}
		else if ("restart".equalsIgnoreCase(type)) {
			service.restart();
		}

		// Taken outside the try, so an IOException from getWriter propagates to the container
		// instead of being printed.
		PrintWriter out = response.getWriter();
		try {
			out.write(output);
			out.flush();
			out.close();
		}
		catch ( Exception e ) {
			e.printStackTrace();		
		}
	}
		
}
