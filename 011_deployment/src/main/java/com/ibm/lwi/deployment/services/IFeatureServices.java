package com.ibm.lwi.deployment.services;

/**
 * Feature Services Interface (registered by LWIUtilsActivator, used by FeatureServicesServlet).
 * Each action returns 0, or -1 on failure; its reply text is getOutputMsg(), or getErrorMsg() after
 * a failure. configId names the Rollback journal entry of a change; listConfig lists the
 * configurations whose ids rollback takes.
 */
public interface IFeatureServices {

	public long getFeaturesList();
	public long getFeaturesListFromSite(String site);
	/**
	 * A null feature installs every feature of the site; a null toSite picks the first site that
	 * takes installs.
	 */
	public long install(String site, String feature, String version, String toSite, String configId);
	public long uninstall(String feature, String version, String configId);
	public long update(String site, String feature, String version, String configId);
	public long enable(String feature, String version, String configId);
	public long disable(String feature, String version, String configId);
	/**
	 * configId is the creation time in milliseconds that listConfig prints.
	 */
	public long rollback(String configId, boolean shutdown);
	/**
	 * A null configId lists the history; an id lists its journal entries.
	 */
	public long listConfig(String configId);
	public String getOutputMsg();
	public String getErrorMsg();
}
