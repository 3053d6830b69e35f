package com.ibm.lwi.deployment.services;

/**
 * Bundle Services Interface: deploys, undeploys, starts, stops and reports the bundles of the
 * runtime (registered by LWIUtilsActivator, used by BundleServicesServlet).
 */
public interface IBundleServices {

	/**
	 * Only deploy reports through a return code, with its error text from getErrorMsg; the other
	 * actions return their reply as text.
	 */
	public long deploy(String file);
	public String getErrorMsg();
	public String undeploy(String bundle_id);
	public String start(String bundle_id);
	public String stop(String bundle_id);
	public String showstatus(String id);
	public String showRegisterServices(String cmdLine);
	public String showExportedPackages(String cmdLine);
	public String showImportedPackages(String cmdLine);
}
