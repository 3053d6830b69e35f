package com.ibm.lwi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IInstallHandler;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.InstallMonitor;

public class InstallHandler implements IInstallHandler {
	/**
	 * Holds the feature given to initialize; it stays null until initialize runs.
	 */
	IFeature _feature = null;

	public void initialize(int type, IFeature feature,
			IInstallHandlerEntry entry, InstallMonitor monitor)
			throws CoreException {
		log("InstallHandler.initialize");
		log("Initializing install handler for com.ibm.lwi.utils");
		// Save off the feature
		_feature = feature;

		log("In init: " + type + " feature: " + _feature);
		
	}

	public void installInitiated() throws CoreException {

		// First, check to see if the rollback file, corresponding to the currently
		// installed version exists.  If it doesn't, we need to generate it.  This will
		// NOT overwrite it if it already exists.
		createBaseInstallRollback();

		
	}

	public void completeInstall(IFeatureContentConsumer consumer) {

	}

	public void installCompleted(boolean success) {

	}

	public void configureInitiated() throws CoreException {

	}

	public void completeConfigure() throws CoreException {
	}

	public void configureCompleted(boolean success) {

	}

	public void unconfigureInitiated() throws CoreException {

	}

	public void completeUnconfigure() {

	}

	public void unconfigureCompleted(boolean success) {

	}

	public void uninstallInitiated() {

	}

	public void completeUninstall() {
	}

	public void uninstallCompleted(boolean success) {
	}

	

	public void nonPluginDataDownloaded(INonPluginEntry[] nonPluginEntries,
			IVerificationListener listener) {
	}

	public void pluginsDownloaded(IPluginEntry[] pluginEntries) {
	}

	
	private void createBaseInstallRollback() throws CoreException {
		// Obtain the current build number.
		// If the build number ends with a .0, we're a fully-installed build and
		// don't need a rollback.
		// However, if we've been patched, we need a rollback file named "_rollback_lwi_<buildversion>.jar"
		
		// Obtain the existing BUILD version from version.properties
		String currentVersion = getInstalledVersion();
		
		// If the current version is missing or empty, just log it and bail out.
        if (currentVersion == null || currentVersion.length() == 0) {
        	// The null or empty version is logged and no rollback is created; the install still
        	// goes on.
        	log("buildversion="+currentVersion);
            return;
        }


        if (currentVersion.endsWith(".0")) {
        	// Just return.  We don't need a rollback file
        	return;
        }
        
        // See if our rollback file exists.  If it does, then we don't need to do anything
        String rollbackPath = "../../conf/admin/_rollback_lwi_" + currentVersion + ".jar";
        File rollbackFile = new File(rollbackPath);
        if (rollbackFile.exists()) {
	    	// Just return.  This rollback file already exists.
	    	return;
	    }
	    
        // Otherwise, we need to create this rollback file by copying the rollback.jar
        // resource available on this class's class loader
        InputStream fakeRollbackImage = null;
        OutputStream outputStream = null;
        try {
	        // Returns null when rollback.jar is not on this class loader; the read below then
	        // throws and the exception becomes the CoreException thrown for rollbackPath.
	        fakeRollbackImage = this.getClass().getClassLoader().getResourceAsStream("rollback.jar");
	        outputStream = new FileOutputStream(rollbackFile);
	        byte[] buffer = new byte[10240];
	        int size;
	     
	        // Copies until read returns a value of 0 or less; a stream signals end with -1, so any
	        // chunk read is written before the loop stops.
	        while ((size = fakeRollbackImage.read(buffer)) > 0) {
	        	outputStream.write(buffer, 0, size);
	        }
	        
	        // Both streams are closed here after a full copy; if reading or writing throws,
	        // they are closed below and the partial rollback file is deleted.
	        fakeRollbackImage.close();
	        outputStream.close();
        } catch(Exception e) {
        	try { if (fakeRollbackImage != null) fakeRollbackImage.close(); } catch (Exception ce) { }
        	try { if (outputStream != null) outputStream.close(); } catch (Exception ce) { }
        	rollbackFile.delete();
        	throw createCoreException(rollbackPath, e);
        }
		
	}
	
	/**
	 * Returns the trimmed buildversion, or null when the file or the key is missing; load failures
	 * are printed and never thrown.
	 */
	private String getInstalledVersion() {
		String currentVersion = null;
		try{
			FileInputStream versionFIS = new FileInputStream("../../version.properties");
			Properties versionProps = new Properties();
			versionProps.load(versionFIS);
			currentVersion = versionProps.getProperty("com.ibm.lwi.buildversion");
			if (currentVersion != null) {
		    	currentVersion = currentVersion.trim();
		    }
		}catch(Exception e) {
			e.printStackTrace();
		}		
		return currentVersion;
	}
	
	/**
	 * Logs the message and cause, then returns an ERROR status under the plug-in id
	 * "com.ibm.lwi.utils.feature" for the caller to throw.
	 */
	private CoreException createCoreException(String msg, Throwable t) {
		error(msg, t);
		return new CoreException(new Status(IStatus.ERROR, 
				"com.ibm.lwi.utils" + ".feature", IStatus.ERROR, msg, t));
	}

	
	private void log(String message) {
		System.out.println(message);
	}
	
	private void error(String message, Throwable t) {
		if (message != null && message.length() > 0) {
			System.err.println(message);
		}
		if (t != null) {
			t.printStackTrace();
		}
	}
}
