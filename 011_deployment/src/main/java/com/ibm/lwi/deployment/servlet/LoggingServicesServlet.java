/*
 * Exposes the OSGi-registered ILoggingServices over HTTP. Each authenticated GET or POST picks an
 * operation from the type parameter, resolves the propsfile parameter to an existing file, copies
 * request parameters into the matching service call, and writes the returned String as the
 * response body. Refresh skips file resolution entirely, and listConfig uses its own parameter
 * instead of the resolved file. A non-empty output before dispatch signals a resolution error, and
 * that text is sent instead of calling the service.
 */
package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.ILoggingServices;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class LoggingServicesServlet extends HttpServlet
{
	/**
	 * Reassigned from the activator on every request and shared by all requests handled by this
	 * servlet instance.
	 */
	private BundleContext mContext = null;
	
  /**
   * The offending propsfile value is appended after the trailing space.
   */
  private static final String PROPSFILE_ERROR = "ALR0441E_LWILOG_PROPSFILE_ERROR ";
	
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
  {
		String output = new String();
		String type = request.getParameter("type");
		String propsFile = request.getParameter("propsfile");
		
		// Returns before any service lookup when the shared authentication check fails, so nothing
		// is written by this method in that case.
		if (!BundleServicesServlet.requestIsAuthenticated(request,response,true))
			return;
		
		mContext = LWIDeploymentActivator.getBundleContext();
		// The service is looked up by interface name on each request, not cached between requests.
		ServiceReference servref = mContext.getServiceReference("com.ibm.lwi.deployment.services.ILoggingServices");
		ILoggingServices service = (ILoggingServices) mContext.getService(servref);

		if (type.equalsIgnoreCase("refresh")) {
			output = getRefresh(service);
		}
		else {
			// Resolve the properties file against the install area first, then as given
			if (propsFile != null) {
				// The install area is joined to propsfile with no separator, e.g. "/opt/lwi" +
				// "/conf/log.properties" gives "/opt/lwi/conf/log.properties". When the property
				// is unset the request fails even if propsfile exists as given.
				String installArea = System.getProperty("com.ibm.lwi.installArea");
				if (installArea == null) {
					output = PROPSFILE_ERROR + propsFile;
				} else {
					String fileName = installArea + propsFile;
					File file = new File(fileName);
					if (file.exists())
						propsFile = fileName;
					else {
						// Fallback check: when only the plain path exists, propsFile keeps its
						// original value, and a relative path is then resolved against the working
						// directory.
						file = new File(propsFile);
				    if (!file.exists())
				    	output = PROPSFILE_ERROR + propsFile;
					}
				}
			}
	    
			// Empty output means resolution succeeded or propsfile was absent, in which case null
			// is passed on as the file. An unmatched type leaves output empty, so an empty body is
			// written.
			if (output.length() == 0) {
				if (type.equalsIgnoreCase("addLogger")) {
					output = getAddLogger(service, request, propsFile);
				} else if (type.equalsIgnoreCase("removeLogger")) {
					output = getRemoveLogger(service, request, propsFile);
				} else if (type.equalsIgnoreCase("addHandler")) {
					output = getAddHandler(service, request, propsFile);
				} else if (type.equalsIgnoreCase("removeHandler")) {
					output = getRemoveHandler(service, request, propsFile);
				} else if (type.equalsIgnoreCase("listConfig")) {
					output = getListConfig(service, request);
				} 
			}
		}
		PrintWriter out = response.getWriter();
		// Write, flush and close failures are printed, not rethrown, so the caller sees no servlet
		// error.
		try {
			out.write(output);
			out.flush();
			out.close();			
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
  
  /**
   * POST is handled exactly like GET, reading the same parameters.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
  {
    doGet(request, response);
  }
  


  private String getRefresh(ILoggingServices service) {

		String output = service.refresh();
		return output;
	}
  
  private String getAddLogger(ILoggingServices service, HttpServletRequest request, String propsFile) {

		String packageName = request.getParameter("package");
		String packageLevel = request.getParameter("level");
		String logFile = propsFile;
    // Only the text "true", in any case, sets a flag; an absent or other value gives false.
    boolean refreshFlag = "true".equalsIgnoreCase(request.getParameter("refresh"));
    boolean tempFlag = "true".equalsIgnoreCase(request.getParameter("temp"));

		String output = service.addLogger(packageName, packageLevel, logFile ,refreshFlag, tempFlag);
		return output;
	}

	private String getRemoveLogger(ILoggingServices service, HttpServletRequest request, String propsFile) {

		String packageName = request.getParameter("package");
		String logFile = propsFile;
    boolean refreshFlag = "true".equalsIgnoreCase(request.getParameter("refresh"));
    boolean tempFlag = "true".equalsIgnoreCase(request.getParameter("temp"));

		String output = service.removeLogger(packageName, logFile, refreshFlag, tempFlag);
		return output;
	}
	
	/**
	 * Every handler setting is passed on as the raw request string, which may be null; the servlet
	 * itself does no parsing or range checking.
	 */
	private String getAddHandler(ILoggingServices service, HttpServletRequest request, String propsFile) {

		String handlerName = request.getParameter("handler");
		String handlerLevel = request.getParameter("level");
		String handlerFormatter = request.getParameter("formatter");
		String handlerSize = request.getParameter("size");
		String handlerCount = request.getParameter("count");
		String handlerPattern = request.getParameter("pattern");
		String handlerAppend = request.getParameter("append");
		String logFile = propsFile;
    boolean refreshFlag = "true".equalsIgnoreCase(request.getParameter("refresh"));
    boolean tempFlag = "true".equalsIgnoreCase(request.getParameter("temp"));
		
		String output = service.addHandler(handlerName,handlerLevel, handlerFormatter ,handlerSize, 
		                                   handlerCount, handlerPattern, handlerAppend, logFile, refreshFlag, tempFlag);
		return output;
	}  

	
	private String getRemoveHandler(ILoggingServices service, HttpServletRequest request, String propsFile) {

		String handlerName = request.getParameter("handler");
		String logFile = propsFile;
    boolean refreshFlag = "true".equalsIgnoreCase(request.getParameter("refresh"));
   boolean tempFlag = "true".equalsIgnoreCase(request.getParameter("temp"));

		String output = service.removeHandler(handlerName, logFile, refreshFlag, tempFlag);
		return output;
	}
	
	/**
	 * Reads configFile and configFileOption directly, so the propsfile resolution done in doGet
	 * has no effect here.
	 */
	private String getListConfig(ILoggingServices service, HttpServletRequest request) {
		
		String configFileName = request.getParameter("configFile");
		String fileOption = request.getParameter("configFileOption");
		
		String output = service.listLogger(configFileName, fileOption);
		return output;
	}

}
