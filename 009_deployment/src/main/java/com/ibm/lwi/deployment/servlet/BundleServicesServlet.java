package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.application.LWIApplication;
import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.IBundleServices;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleServicesServlet extends HttpServlet
{
  private BundleContext mContext = null;
  public static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
  private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment");

  /**
   * Check that the request that was received is authenticated by verifying the
   * admin auth pattern is present and correct.  If not we need to close the steam
   * if the close flag is true.
   *
   * @param request the request to perform the additional authentication on
   * @param response the response to close the stream on IF this check fails and
   *                 closeOnError is true
   * @param closeOnError - flag that indicates whether to close the output stream if the check fails
   *
   * @return true if the request is authenticated
   */
  public static boolean requestIsAuthenticated(HttpServletRequest request, HttpServletResponse response, boolean closeOnError)
  {
    String requestAdminPattern = request.getParameter(ADMIN_AUTH_PROPERTY);
    // Any request whose adminAuthPattern parameter fails the check is refused, including one where
    // the parameter is absent and the value passed is null.
    if (!LWIApplication.verifyAdminAuthPattern(requestAdminPattern))
    {
      // With closeOnError false nothing is written, so the caller still owns the response and must
      // produce its own reply.
      if (!closeOnError)
         return false;

      String output = msgs.getString("ALR0273E_ACCESS_DENIED");
      try
      {
        PrintWriter out = response.getWriter();
        out.write(output);
        out.flush();
        // The writer is closed here, so a caller that got false with closeOnError true must not
        // write to the response again.
        out.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return false;
    }

    return true;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    String output=new String();
    //
    // Get the command
    //
    String type = request.getParameter("type");
    if (type == null)
      type = "";
    request.getSession();

    LWIDeploymentActivator.getBundleContext();
    //      Extra check when LMTD/bundleservices is run. It should have right auth
    //
    if (!requestIsAuthenticated(request, response, true))
      return;

    mContext = LWIDeploymentActivator.getBundleContext();
    ServiceReference servref=mContext.getServiceReference(
               "com.ibm.lwi.deployment.services.IBundleServices");


    IBundleServices service=(IBundleServices)mContext.getService(servref);
		// The type checks are independent ifs, not else-ifs; each accepts the name with or without
		// a leading dash, case-insensitive, and an unmatched type leaves output empty.
		if (type.equalsIgnoreCase("deploy") || type.equalsIgnoreCase("-deploy"))
		{
    	for (String file : list(request.getParameter("file")))
    	{
    	long rc = service.deploy(file);
    	// A negative return from deploy means failure and the service's error text is returned;
    	// otherwise the value is the new bundle id.
    	if( rc < 0 )
      	output = add(output, service.getErrorMsg());
    	else
      	output = add(output, "Bundle id is " + rc);
    	}
		}
		if (type.equalsIgnoreCase("undeploy") || type.equalsIgnoreCase("-undeploy"))
		{
    	// Undeploy reads the bundle from the file parameter, unlike start, stop and status, which
    	// read id.
    	for (String id : list(request.getParameter("file")))
   	 	output = add(output, service.undeploy(id));
		}
		if (type.equalsIgnoreCase("start") || type.equalsIgnoreCase("-start"))
		{
    	for (String id : list(request.getParameter("id")))
    	output= add(output, service.start(id));
		}
		if (type.equalsIgnoreCase("stop") || type.equalsIgnoreCase("-stop"))
		{
    	for (String id : list(request.getParameter("id")))
    	output= add(output, service.stop(id));
		}
		if (type.equalsIgnoreCase("status") || type.equalsIgnoreCase("-status"))
		{
    	for (String id : list(request.getParameter("id")))
    	output= add(output, service.showstatus(id));
		}
		if (type.equalsIgnoreCase("-exportedPackages"))
			output = service.showExportedPackages(request.getParameter("id"));
		if (type.equalsIgnoreCase("-importedPackages"))
			output = service.showImportedPackages(request.getParameter("id"));
		if (type.equalsIgnoreCase("-showRegisterServices"))
			output = service.showRegisterServices(request.getParameter("id"));

    PrintWriter out = response.getWriter();
    try
    {
      out.write(output);
      out.flush();
      out.close();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
  }

  /** lwiplugin joins a list of ids or files with '+', which arrives as spaces: each is handled in turn */
  private static String[] list(String value)
  {
    return value == null ? new String[] { null } : value.split(" ");
  }

  /** The replies one after another, each from a line of its own */
  private static String add(String output, String reply)
  {
    return output.length() == 0 || output.endsWith("\n") ? output + reply : output + "\n" + reply;
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
     doGet(request, response);
  }
}
