/*
 * Lists, installs, uninstalls, updates, enables and disables Eclipse Update Manager features and
 * reverts to earlier install configurations. Each call returns 0 through done, which sets
 * outputMsg, or -1 through failed, which sets errorMsg and logs. Exceptions are caught and turned
 * into failed. Each operation except the two message getters is synchronized. Feature-changing
 * operations look the feature up in the current configuration, make a clone current with
 * newConfiguration, act on the clone and call apply. Each changed feature is written through
 * journal to the Rollback store under configId and echoed as a localized message.
 */
package com.ibm.lwi.deployment.services;

import com.ibm.lwi.application.LWIApplication;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.configuration.IProblemHandler;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.IVerificationResult;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.internal.operations.UpdateUtils;
import org.eclipse.update.internal.search.UpdatePolicy;
import org.eclipse.update.operations.IOperationFactory;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.search.IUpdateSiteAdapter;

/**
 * Implementation of IFeatureServices over the Eclipse Update Manager: the features of the local
 * site's configured sites and of update sites, install / uninstall / update / enable / disable
 * (the bundles change at once), the configuration history and its revert. Each change is written
 * to the Rollback journal under its configId.
 */
public class FeatureServicesImpl implements IFeatureServices {

	private static final String CLASS_NAME = "FeatureServicesImpl";
	public static Logger JLogger = Logger.getLogger("com.ibm.lwi.deployment");
	/**
	 * Message keys such as ALR0300I_FEATURE_INSTALLED are looked up here and filled by format with
	 * up to two arguments.
	 */
	public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment", Locale.getDefault());

	/**
	 * A monitor that reports nothing, shared by every Update Manager call in this class.
	 */
	private static final IProgressMonitor MONITOR = new NullProgressMonitor();
	/**
	 * Given to every install operation so signature checks are answered without a prompt.
	 */
	private static final IVerificationListener TRUST = new IVerificationListener() {
		public int prompt(IVerificationResult result) {
			// An unsigned feature installs as before; a corrupted, untrusted or unreadable signature stops the install
			int code = result.getVerificationCode();
			return code == IVerificationResult.TYPE_ENTRY_NOT_SIGNED || code == IVerificationResult.TYPE_ENTRY_SIGNED_RECOGNIZED
					? CHOICE_INSTALL_TRUST_ALWAYS : CHOICE_ABORT;
		}
	};

	/**
	 * Results of the last call. done sets only outputMsg and failed sets only errorMsg, so the
	 * other field can still hold an earlier call's text.
	 */
	private String outputMsg = "";
	private String errorMsg = "";

	/** A feature of a configured site */
	private static class Installed {
		IConfiguredSite site;
		IFeature feature;
	}

	public String getOutputMsg() {
		return outputMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public synchronized long getFeaturesList() {
		JLogger.entering(CLASS_NAME, "getFeaturesList");
		try {
			StringBuffer out = new StringBuffer();
			IConfiguredSite[] sites = SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites();
			for (int i = 0; i < sites.length; i++) {
				IFeatureReference[] refs = sites[i].getFeatureReferences();
				for (int j = 0; j < refs.length; j++) {
					IFeature feature = refs[j].getFeature(MONITOR);
					// One line per feature reference of every configured site, as "id version
					// enabled" or "id version disabled", the state being whether that site
					// configures the feature.
					out.append(name(feature.getVersionedIdentifier()) + " " + (sites[i].isConfigured(feature) ? "enabled" : "disabled") + "\n");
				}
			}
			return done("getFeaturesList", out.toString());
		} catch (Exception e) {
			return failed("getFeaturesList", "-list", e);
		}
	}

	public synchronized long getFeaturesListFromSite(String site) {
		JLogger.entering(CLASS_NAME, "getFeaturesListFromSite");
		try {
			StringBuffer out = new StringBuffer();
			IFeatureReference[] refs = SiteManager.getSite(toURL(site), true, MONITOR).getFeatureReferences();
			for (int i = 0; i < refs.length; i++) {
				out.append(name(refs[i].getVersionedIdentifier()) + "\n");
			}
			return done("getFeaturesListFromSite", out.toString());
		} catch (Exception e) {
			return failed("getFeaturesListFromSite", site, e);
		}
	}

	/** Installs the feature (all features of the site when feature is null) in the newest or the given version */
	public synchronized long install(String site, String feature, String version, String toSite, String configId) {
		JLogger.entering(CLASS_NAME, "install");
		try {
			IFeatureReference[] refs = SiteManager.getSite(toURL(site), true, MONITOR).getFeatureReferences();
			// This call only checks toSite against the current configuration and discards its
			// result. A bad target therefore throws before any clone is added to the history.
			targetSite(toSite, SiteManager.getLocalSite().getCurrentConfiguration());
			LinkedList chosen = new LinkedList();
			for (int i = 0; i < refs.length; i++) {
				// With no feature name each reference is matched against its own identifier, so
				// each identifier gets its newest version, or the one equal to version. For
				// example, refs a 1.0, a 2.0 and b 1.0 with feature and version null choose a 2.0
				// and b 1.0. With a name given, only the single reference that newest returns is
				// chosen.
				if (newest(refs, feature == null ? refs[i].getVersionedIdentifier().getIdentifier() : feature, version) == refs[i]) {
					chosen.add(refs[i]);
				}
			}
			// Nothing is cloned, installed or journaled when no reference matches.
			if (chosen.isEmpty()) {
				return notFound("install", feature, version);
			}
			// The target is looked up again in the cloned configuration so the install is made in
			// the clone that just became current.
			IConfiguredSite target = targetSite(toSite, newConfiguration());
			StringBuffer out = new StringBuffer();
			for (Iterator it = chosen.iterator(); it.hasNext();) {
				out.append(install(target, ((IFeatureReference) it.next()).getFeature(MONITOR), configId));
			}
			// apply runs once after all installs. An exception from any install skips the
			// remaining installs and apply, and is reported through failed.
			apply();
			return done("install", out.toString());
		} catch (Exception e) {
			return failed("install", feature, e);
		}
	}

	public synchronized long uninstall(String feature, String version, String configId) {
		JLogger.entering(CLASS_NAME, "uninstall");
		try {
			// Looked up twice. The first lookup, in the current configuration, reports not-found
			// before anything is cloned. The second, in the clone, gives the site and feature
			// objects the operations act on.
			if (findInstalled(feature, version, SiteManager.getLocalSite().getCurrentConfiguration()) == null) {
				return notFound("uninstall", feature, version);
			}
			Installed installed = findInstalled(feature, version, newConfiguration());
			IOperationFactory factory = OperationsManager.getOperationFactory();
			// An enabled feature is unconfigured before it is uninstalled; a disabled one goes
			// straight to uninstall.
			if (installed.site.isConfigured(installed.feature)) {
				factory.createUnconfigOperation(installed.site, installed.feature).execute(MONITOR, null);
			}
			factory.createUninstallOperation(installed.site, installed.feature).execute(MONITOR, null);
			apply();
			return done("uninstall", journal(installed.feature, Rollback.UNINSTALL_ACTION, "ALR0301I_FEATURE_UNINSTALLED", configId));
		} catch (Exception e) {
			return failed("uninstall", feature, e);
		}
	}

	/**
	 * Installs a newer version of each enabled feature (or of the given one) from the site given or
	 * from the site the update policy maps the feature to (preference updatePolicyURL), else from the
	 * feature's own update site; the older version is disabled by the install.
	 */
	public synchronized long update(String site, String feature, String version, String configId) {
		JLogger.entering(CLASS_NAME, "update");
		try {
			// The not-found check runs only when a feature name is given. With none, every enabled
			// feature is a candidate, and found stays false only when no site has an enabled
			// feature.
			if (feature != null && findInstalled(feature, null, SiteManager.getLocalSite().getCurrentConfiguration()) == null) {
				return notFound("update", feature, version);
			}
			IInstallConfiguration config = newConfiguration();
			// With no path, targetSite picks the first updatable site of the clone, or throws
			// IllegalArgumentException if none is updatable.
			IConfiguredSite target = targetSite(null, config);
			StringBuffer out = new StringBuffer();
			boolean found = false;
			UpdatePolicy policy = new UpdatePolicy();
			UpdateUtils.loadUpdatePolicy(policy, UpdateUtils.getUpdateMapURL(), MONITOR);
			LinkedList all = new LinkedList();
			// Enabled features are gathered before any install, so a feature installed in this
			// loop is not itself considered for update.
			IConfiguredSite[] sites = config.getConfiguredSites();
			for (int s = 0; s < sites.length; s++) {
				all.addAll(Arrays.asList(sites[s].getConfiguredFeatures()));
			}
			IFeatureReference[] configured = (IFeatureReference[]) all.toArray(new IFeatureReference[0]);
			for (int i = 0; i < configured.length; i++) {
				IFeature current = configured[i].getFeature(MONITOR);
				VersionedIdentifier vid = current.getVersionedIdentifier();
				if (feature != null && !feature.equals(vid.getIdentifier())) {
					continue;
				}
				found = true;
				IUpdateSiteAdapter mapped = policy.getMappedSite(vid.getIdentifier());
				// An explicit site wins over the policy's mapped site, which wins over the
				// feature's own update site entry. With none of the three, newer stays null and
				// the feature is skipped.
				URL from = site != null ? toURL(site) : mapped != null ? mapped.getURL() : current.getUpdateSiteEntry() != null ? current.getUpdateSiteEntry().getURL() : null;
				IFeatureReference newer = from == null ? null : newest(SiteManager.getSite(from, true, MONITOR).getFeatureReferences(), vid.getIdentifier(), version);
				// A candidate is installed only if its version is strictly greater. For example,
				// with 1.0.0 installed and a site offering 1.0.0 and 1.1.0, version null picks
				// 1.1.0 and installs it, while version "1.0.0" picks an equal version and nothing
				// happens.
				if (newer != null && newer.getVersionedIdentifier().getVersion().isGreaterThan(vid.getVersion())) {
					out.append(install(target, newer.getFeature(MONITOR), configId));
					out.append(journal(current, Rollback.DISABLE_ACTION, "ALR0303I_FEATURE_DISABLED", configId));
				}
			}
			if (!found) {
				return notFound("update", feature, version);
			}
			apply();
			// A matching feature with no newer version still succeeds, with the ALR0304I text as
			// output.
			return done("update", out.length() > 0 ? out.toString() : msgs.getString("ALR0304I_NO_UPDATES"));
		} catch (Exception e) {
			return failed("update", feature, e);
		}
	}

	public synchronized long enable(String feature, String version, String configId) {
		return toggle(feature, version, configId, true);
	}

	public synchronized long disable(String feature, String version, String configId) {
		return toggle(feature, version, configId, false);
	}

	/**
	 * Shared by enable and disable; method carries the public operation's name into the log and
	 * the messages.
	 */
	private long toggle(String feature, String version, String configId, boolean enable) {
		String method = enable ? "enable" : "disable";
		JLogger.entering(CLASS_NAME, method);
		try {
			// Same two-step lookup as uninstall: not-found is reported from the current
			// configuration, and the work is done in the clone.
			if (findInstalled(feature, version, SiteManager.getLocalSite().getCurrentConfiguration()) == null) {
				return notFound(method, feature, version);
			}
			Installed installed = findInstalled(feature, version, newConfiguration());
			IOperationFactory factory = OperationsManager.getOperationFactory();
			if (enable) {
				factory.createConfigOperation(installed.site, installed.feature).execute(MONITOR, null);
			} else {
				factory.createUnconfigOperation(installed.site, installed.feature).execute(MONITOR, null);
			}
			apply();
			return done(method, enable ? journal(installed.feature, Rollback.ENABLE_ACTION, "ALR0302I_FEATURE_ENABLED", configId)
					: journal(installed.feature, Rollback.DISABLE_ACTION, "ALR0303I_FEATURE_DISABLED", configId));
		} catch (Exception e) {
			return failed(method, feature, e);
		}
	}

	/** Reverts to the configuration whose id listConfig printed; with shutdown the runtime stops afterwards */
	public synchronized long rollback(String configId, boolean shutdown) {
		JLogger.entering(CLASS_NAME, "rollback");
		try {
			IInstallConfiguration config = null;
			IInstallConfiguration[] history = SiteManager.getLocalSite().getConfigurationHistory();
			for (int i = 0; i < history.length; i++) {
				// A configuration's id is the millisecond value of its creation date, as
				// listConfig prints it. If several match, the last one in the history is used.
				if (String.valueOf(history[i].getCreationDate().getTime()).equals(configId)) {
					config = history[i];
				}
			}
			if (config == null) {
				return failed("rollback", format("ALR0311E_CONFIG_NOT_FOUND", configId, null));
			}
			// Each problem the revert reports is logged as a warning rather than failing the call,
			// and the handler answers true to it.
			OperationsManager.getOperationFactory().createRevertConfigurationOperation(config, new IProblemHandler() {
				public boolean reportProblem(String problemText) {
					JLogger.logp(Level.WARNING, CLASS_NAME, "rollback", problemText);
					return true;
				}
			}).execute(MONITOR, null);
			apply();
			if (shutdown) {
				// The stop runs on its own thread, so this method still returns 0 and sets
				// outputMsg while the runtime goes down.
				new Thread("LWI rollback shutdown") {
					public void run() {
						LWIApplication.stop();
					}
				}.start();
			}
			return done("rollback", format("ALR0305I_ROLLBACK_DONE", configId, null));
		} catch (Exception e) {
			return failed("rollback", configId, e);
		}
	}

	/** The configurations (id, date, enabled features), or the journal entries written under configId */
	public synchronized long listConfig(String configId) {
		JLogger.entering(CLASS_NAME, "listConfig");
		try {
			StringBuffer out = new StringBuffer();
			// Without configId the whole history is printed. Each configuration gets a line
			// "<millis> <date>", marked (current) for the current one, followed by its enabled
			// features indented by two spaces.
			if (configId == null) {
				ILocalSite local = SiteManager.getLocalSite();
				IInstallConfiguration[] history = local.getConfigurationHistory();
				for (int i = 0; i < history.length; i++) {
					out.append(history[i].getCreationDate().getTime() + " " + history[i].getCreationDate()
							+ (history[i].isCurrent() ? " (current)" : "") + "\n");
					IConfiguredSite[] sites = history[i].getConfiguredSites();
					for (int j = 0; j < sites.length; j++) {
						IFeatureReference[] refs = sites[j].getConfiguredFeatures();
						for (int k = 0; k < refs.length; k++) {
							out.append("  " + name(refs[k].getVersionedIdentifier()) + "\n");
						}
					}
				}
			} else {
				// With configId only the Rollback entries under that id are printed, one per line.
				// A null list is reported as ALR0311E.
				LinkedList entries = Rollback.getData(configId);
				if (entries == null) {
					return failed("listConfig", format("ALR0311E_CONFIG_NOT_FOUND", configId, null));
				}
				for (Iterator it = entries.iterator(); it.hasNext();) {
					out.append("  " + it.next() + "\n");
				}
			}
			return done("listConfig", out.toString());
		} catch (Exception e) {
			return failed("listConfig", configId, e);
		}
	}

	/** A copy of the current configuration becomes the current one, so the one before the change stays in the history */
	private static IInstallConfiguration newConfiguration() throws Exception {
		ILocalSite local = SiteManager.getLocalSite();
		IInstallConfiguration config = local.cloneCurrentConfiguration();
		local.addConfiguration(config);
		return config;
	}

	/** Saves the configuration and installs / uninstalls the bundles it now names */
	private static void apply() throws Exception {
		SiteManager.getLocalSite().save();
		OperationsManager.applyChangesNow();
	}

	private String install(IConfiguredSite target, IFeature feature, String configId) throws Exception {
		// The two empty arrays select no optional features, and TRUST answers the signature
		// checks.
		OperationsManager.getOperationFactory().createInstallOperation(target, feature, new IFeatureReference[0], new IFeature[0], TRUST)
				.execute(MONITOR, null);
		return journal(feature, Rollback.INSTALL_ACTION, "ALR0300I_FEATURE_INSTALLED", configId);
	}

	private String journal(IFeature feature, int action, String key, String configId) {
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		// Records id, version, action code and configId in the Rollback store. It returns the
		// message with id as {0} and version as {1}, ending in a newline so the messages of
		// several features join line by line.
		Rollback.writeData(vid.getIdentifier(), vid.getVersion().toString(), action, configId);
		return format(key, vid.getIdentifier(), vid.getVersion()) + "\n";
	}

	/** The reference of the feature in the given version, or in its newest one */
	private static IFeatureReference newest(IFeatureReference[] refs, String feature, String version) throws Exception {
		IFeatureReference found = null;
		for (int i = 0; i < refs.length; i++) {
			VersionedIdentifier vid = refs[i].getVersionedIdentifier();
			// Keeps only a strictly greater version, so among equal versions the first in refs
			// wins. A given version must match the printed version string exactly, so "1.0" never
			// matches a feature whose version prints as 1.0.0.
			if (vid.getIdentifier().equals(feature) && (version == null || version.equals(vid.getVersion().toString()))
					&& (found == null || vid.getVersion().isGreaterThan(found.getVersionedIdentifier().getVersion()))) {
				found = refs[i];
			}
		}
		return found;
	}

	private static Installed findInstalled(String feature, String version, IInstallConfiguration config) throws Exception {
		IConfiguredSite[] sites = config.getConfiguredSites();
		for (int i = 0; i < sites.length; i++) {
			// The first site holding a match is used, even if a later site holds a newer version.
			IFeatureReference ref = newest(sites[i].getFeatureReferences(), feature, version);
			if (ref != null) {
				Installed installed = new Installed();
				installed.site = sites[i];
				installed.feature = ref.getFeature(MONITOR);
				return installed;
			}
		}
		return null;
	}

	/** The configured site at toSite, else the first one that takes installs (the install area) */
	private static IConfiguredSite targetSite(String toSite, IInstallConfiguration config) throws Exception {
		IConfiguredSite[] sites = config.getConfiguredSites();
		for (int i = 0; i < sites.length; i++) {
			// A given path is compared with the site URL's file part as canonical files, so
			// /opt/x/../y and /opt/y name the same site.
			if (toSite == null ? sites[i].isUpdatable()
					: new File(sites[i].getSite().getURL().getFile()).getCanonicalFile().equals(new File(toSite).getCanonicalFile())) {
				return sites[i];
			}
		}
		// With no match this throws IllegalArgumentException carrying the path, or null when no
		// path was given; callers report it as ALR0312E.
		throw new IllegalArgumentException(toSite);
	}

	/** A site given as a URL or as a directory path */
	private static URL toURL(String site) throws Exception {
		if (site == null) {
			throw new IllegalArgumentException("-fromSite");
		}
		// A colon after the second character marks a URL scheme. So C:\dir, with its colon at
		// index 1, is treated as a path, while file:/dir is a URL. A URL not ending in / or .xml
		// gets a / appended.
		if (site.indexOf(':') > 1) {
			return new URL(site.endsWith("/") || site.endsWith(".xml") ? site : site + "/");
		}
		return new File(site).getAbsoluteFile().toURI().toURL();
	}

	private static String name(VersionedIdentifier vid) {
		return vid.getIdentifier() + " " + vid.getVersion();
	}

	private String format(String key, Object arg0, Object arg1) {
		return new MessageFormat(msgs.getString(key)).format(new Object[] { arg0, arg1 });
	}

	private long done(String method, String output) {
		outputMsg = output;
		JLogger.exiting(CLASS_NAME, method);
		return 0;
	}

	private long notFound(String method, String feature, String version) {
		// An empty string stands in for a null version, so the message shows no "null" text.
		return failed(method, format("ALR0310E_FEATURE_NOT_FOUND", feature, version == null ? "" : version));
	}

	/**
	 * The exception is logged with its stack trace, then reported through ALR0312E with the
	 * subject and the exception's message, or its toString when the message is null.
	 */
	private long failed(String method, String subject, Exception e) {
		JLogger.logp(Level.SEVERE, CLASS_NAME, method, e.toString(), e);
		return failed(method, format("ALR0312E_FEATURE_ACTION_ERROR", subject, e.getMessage() != null ? e.getMessage() : e.toString()));
	}

	/**
	 * Every failure ends here: errorMsg is set, the message is logged as SEVERE, the exit is
	 * traced and -1 is returned, while outputMsg keeps its old value.
	 */
	private long failed(String method, String message) {
		errorMsg = message;
		JLogger.logp(Level.SEVERE, CLASS_NAME, method, message);
		JLogger.exiting(CLASS_NAME, method);
		return -1;
	}
}
