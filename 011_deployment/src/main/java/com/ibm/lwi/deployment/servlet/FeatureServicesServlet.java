/*
 * Handles the feature requests sent by FeatureUtils. After authentication, it gets
 * IFeatureServices through the bundle context kept by LWIDeploymentActivator and maps the type
 * parameter to one service call. It then writes the text that matches the call's return code. GET
 * and POST are handled the same way.
 */
package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.IFeatureServices;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

/**
 * Serves /LWIDeploy/featureservices for FeatureUtils: type is the tool's action, the parameters
 * keep the tool's dashed option names (-feature, -version, -fromSite, -toSite, -configId,
 * -shutdown). The reply is the service's output, or its error message after a failure.
 */
public class FeatureServicesServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// When the check returns false, the request ends here and nothing is written by this
		// method.
		if (!BundleServicesServlet.requestIsAuthenticated(request, response, true))
			return;

		String type = request.getParameter("type");
		String feature = request.getParameter("-feature");
		String version = request.getParameter("-version");
		String fromSite = request.getParameter("-fromSite");
		String configId = request.getParameter("-configId");

		BundleContext bc = LWIDeploymentActivator.getBundleContext();
		// The service is looked up again on every request through the activator's bundle context,
		// so it cannot be reached before the activator has started.
		IFeatureServices service = (IFeatureServices) bc.getService(bc.getServiceReference(IFeatureServices.class.getName()));

		// rc starts at 1, which is neither success (0) nor failure (below 0). An unmatched type
		// therefore leaves the reply empty.
		long rc = 1;
		// -list and a -listFeatures without -fromSite both list through getFeaturesList. For
		// -rollback, shutdown is true only for the exact value true, so TRUE or a missing value
		// both give false.
		if ("-list".equals(type) || ("-listFeatures".equals(type) && fromSite == null))
			rc = service.getFeaturesList();
		else if ("-listFeatures".equals(type))
			rc = service.getFeaturesListFromSite(fromSite);
		else if ("-installFeatures".equals(type))
			rc = service.install(fromSite, feature, version, request.getParameter("-toSite"), configId);
		else if ("-uninstallFeature".equals(type))
			rc = service.uninstall(feature, version, configId);
		else if ("-updateFeatures".equals(type))
			rc = service.update(fromSite, feature, version, configId);
		else if ("-enableFeature".equals(type))
			rc = service.enable(feature, version, configId);
		else if ("-disableFeature".equals(type))
			rc = service.disable(feature, version, configId);
		else if ("-rollback".equals(type))
			rc = service.rollback(configId, "true".equals(request.getParameter("-shutdown")));
		else if ("-listConfig".equals(type))
			rc = service.listConfig(configId);

		// an unknown type gives an empty reply
		String output = rc < 0 ? service.getErrorMsg() : rc == 0 ? service.getOutputMsg() : "";
		// The reply is written, flushed and closed on every path, even when it is empty.
		PrintWriter out = response.getWriter();
		out.write(output);
		out.flush();
		out.close();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}
}
