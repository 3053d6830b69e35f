/*
 * Installs and removes a file-updater jar for this feature through the Eclipse Update Manager's
 * install-handler callbacks. During configuration the updater jar is read from this class's class
 * loader and written to a prelaunch_once folder under a temporary .xjarx name. Special files are
 * then unpacked from specials.jar into the root two levels up, and only after that is the .xjarx
 * renamed to .jar. On unconfigure, a saved rollback jar is copied into the same folder as .xjarx,
 * and uninstallCompleted renames it to .jar. Every file name comes from the feature version, so
 * initialize must run before any other callback that builds a name.
 */
package com.ibm.lwi.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IInstallHandler;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.InstallMonitor;

public class InstallHandler
    implements IInstallHandler {

  /**
   * Set only in initialize; getFeatureVersion dereferences it, so every name-building path throws
   * NullPointerException if initialize has not run.
   */
  private IFeature _feature = null;

  private String _fileUpdaterPrefix = null;

  public static String FILE_UPDATE_NAME = "lwiFileUpdate_";

  public static String SPECIALS = "specials";

  public static String SPECIALS_JAR = SPECIALS + ".jar";

  /**
   * All paths below are relative to the process working directory, not to the feature or plug-in
   * location.
   */
  public static String LWI_ROOT = "../../";

  public static String LWISTART_BAT = LWI_ROOT + "bin/lwistart.bat";

  public static String LWISTART_SH = LWI_ROOT + "bin/lwistart.sh";

  public static String LAUNCHLWI_BAT = LWI_ROOT + "bin/launchlwi.bat";

  public static String LAUNCHLWI_SH = LWI_ROOT + "bin/launchlwi.sh";

  public void initialize(int type, IFeature feature, IInstallHandlerEntry entry, InstallMonitor monitor)
      throws CoreException {
    log("InstallHandler.initialize");
    log("Initializing install handler for com.ibm.lwi.application");

    _feature = feature;
    log("In init: " + type + " feature: " + _feature);
  }

  public void installInitiated()
      throws CoreException {
    log("InstallHandler.installInitiated for com.ibm.lwi.application");
  }

  public void completeInstall(IFeatureContentConsumer consumer) {
    log("InstallHandler.completeInstall");
  }

  public void installCompleted(boolean success) {
    log("InstallHandler.installCompleted=" + success);
    if (!success) {
      log("Removing the file update executable jar");
      // For feature version 1.2.3 this is prelaunch_once/lwiFileUpdate_1.2.3.jar; delete simply
      // returns false if it cannot remove the file.
      File finalJarFile = getFinalJarFile(getFileUpdaterPrefix());
      if (finalJarFile.exists())
        finalJarFile.delete();
    }
  }

  public void configureInitiated()
      throws CoreException {
    log("InstallHandler.configureInitiated");
    // The resource name must match the version-based prefix exactly, for example
    // lwiFileUpdate_1.2.3.jar for feature version 1.2.3.
    String jarName = getFileUpdaterPrefix() + ".jar";
    File jarxFile = getJarxFile(getFileUpdaterPrefix());

    try {
      InputStream jarInputStream = getClass().getClassLoader().getResourceAsStream(jarName);
      if (jarInputStream == null)
        throw createCoreException("Could not load " + jarName + " from feature.", null);

      // Written under the .xjarx extension; the .jar name is given only in completeConfigure,
      // after the special files have been handled.
      FileOutputStream fos = new FileOutputStream(jarxFile);
      byte[] buf = new byte[8192];
      int read;

      // Stops at end of stream (-1) or on a zero-length read.
      while ((read = jarInputStream.read(buf)) > 0) {
        fos.write(buf, 0, read);
      }

      jarInputStream.close();
      fos.close();
    } catch (Throwable x) {
      // cleanup and re-throw
      jarxFile.delete();
      // The missing-resource CoreException thrown inside the try is also caught here, so it is
      // rewrapped as the cause of this one; the partly written or absent .xjarx is deleted either
      // way.
      throw createCoreException("Error creating: " + jarxFile.getAbsolutePath(), x);
    }

  }

  public void completeConfigure()
      throws CoreException {
    log("InstallHandler.completeConfigure");

    // Copy the special files
    handleSpecialFiles();

    // Rename the .xjarx file to the final .jar file
    log("Renaming the .xjarx file to .jar");
    File jarxFile = getJarxFile(getFileUpdaterPrefix());
    File finalJarFile = getFinalJarFile(getFileUpdaterPrefix());
    // The rename happens after handleSpecialFiles, so any failure copying special files leaves the
    // updater under its .xjarx name.
    if (!jarxFile.exists()) {
      // The file being renamed does not exist.
      throw createCoreException("completeConfigure",
          new FileNotFoundException(jarxFile.getAbsolutePath()));
    } else if (!jarxFile.renameTo(finalJarFile)) {
      // renameTo reports failure by returning false rather than throwing, so the result is turned
      // into a CoreException here.
      throw createCoreException("Could not rename" + jarxFile.getAbsolutePath() + " to " + finalJarFile, null);
    }

  }

  public void configureCompleted(boolean success) {
    log("InstallHandler.configureCompleted");
    if (!success) {
      // Remove the updater files
      File finalJarFile = getFinalJarFile(getFileUpdaterPrefix());
      // Both names are removed because a failed configure may stop before or after the rename;
      // deleting a missing file does not throw.
      finalJarFile.delete();
      File jarxFile = getJarxFile(getFileUpdaterPrefix());
      jarxFile.delete();
    }
  }

  public void unconfigureInitiated()
      throws CoreException {
    log("InstallHandler.unconfigureInitiated");

    // Named from the LWI version rather than the full feature version, so feature version
    // 6.1.0-beta maps to ../../conf/admin/_rollback_lwi_6.1.0.jar.
    File savedRollbackJarFile = getSavedRollbackJarFile();

    // With no saved rollback jar, unconfigure only removes this version's updater in either of its
    // two names.
    if (!savedRollbackJarFile.exists()) {
      log("Rollback file does not exist: " + savedRollbackJarFile.getAbsolutePath());

      // Get the file updater jar files
      File jarxFile = getJarxFile(getFileUpdaterPrefix());
      File finalJarFile = getFinalJarFile(getFileUpdaterPrefix());

      // Remove the files if they exist.
      if (jarxFile.exists() || finalJarFile.exists()) {
        log("Removing file updater jar");
        jarxFile.delete();
        finalJarFile.delete();
      }

      return;
    }

    // The copy goes to prelaunch_once/_rollback_lwi_<version>.xjarx and stays inert until
    // uninstallCompleted renames it.
    File jarxFile = getJarxFile(getRollbackJarBasename());

    // copy the saved file into the file updater area
    try {
      InputStream input = new FileInputStream(savedRollbackJarFile);
      OutputStream output = new FileOutputStream(jarxFile);
      byte[] buf = new byte[4096];

      int read;
      while ((read = input.read(buf)) > 0) {
        output.write(buf, 0, read);
      }

      input.close();
      output.close();
    } catch (Exception x) {
      // cleanup and re-throw
      jarxFile.delete();
      // Any partly written copy is deleted before the error is raised.
      throw createCoreException("Error creating " + jarxFile.getAbsolutePath() + " " + x.getMessage(), x);
    }
  }

  public void completeUnconfigure() {
    log("InstallHandler.completeUnconfigure");
  }

  public void unconfigureCompleted(boolean success) {
    log("InstallHandler.unconfigureCompleted");
  }

  public void uninstallInitiated() {
    log("InstallHandler.uninstallInitiated");
  }

  public void completeUninstall() {
    log("InstallHandler.completeUninstall");
  }

  public void uninstallCompleted(boolean success) {
    log("InstallHandler.uninstallCompleted: " + success);

    // Rename the rollback file to be executable

    File jarxFile = getJarxFile(getRollbackJarBasename());
    File finalJarFile = getFinalJarFile(getRollbackJarBasename());
    // The rename is attempted whatever the success flag is. deletePriorUpdater then runs and
    // removes only names starting with lwiFileUpdate_, so the renamed rollback jar survives.
    jarxFile.renameTo(finalJarFile);

    // Delete any prior file updaters
    deletePriorUpdater();
  }

  public void nonPluginDataDownloaded(INonPluginEntry[] nonPluginData, IVerificationListener verifier) {
    // Nothing to do
  }

  public void pluginsDownloaded(IPluginEntry[] plugins) {
    // Nothing to do
  }

  /**
   * Delete any previously created file updater executable.
   *
   */
  private void deletePriorUpdater() {
    File prelaunchDir = getPrelaunchOnceDir();
    // listFiles returns null when the folder does not exist or is not a directory, and the method
    // then does nothing.
    File files[] = prelaunchDir.listFiles();
    if (files == null)
      return;

    for (int i = 0; i < files.length; i++) {
      String nm = files[i].getName();
      // A prefix match catches updaters for every feature version, in both the .jar and .xjarx
      // forms.
      if (nm.startsWith(FILE_UPDATE_NAME)) {
        files[i].delete();
      }
    }
  }

  /**
   * Hookup the special files so they can be accessed.
   *
   */
  private void handleSpecialFiles()
      throws CoreException {
    log("Processing special files");

    // Create lwi_root/bin/launchlwi.bat|sh
    createLaunchLWI(LWISTART_BAT, LAUNCHLWI_BAT);
    // Each copy is made only when the source exists and the target does not, so existing launch
    // scripts are never overwritten.
    createLaunchLWI(LWISTART_SH, LAUNCHLWI_SH);

    // Like the updater jar, specials.jar must be reachable from this class's class loader.
    InputStream specialsStream = getClass().getClassLoader().getResourceAsStream(SPECIALS_JAR);
    if (specialsStream == null) {
      throw createCoreException("Could not load " + SPECIALS_JAR + " from feature.", null);
    }

    // Get a handle to the resource
    JarInputStream jarInputStream = null;
    try {
      jarInputStream = new JarInputStream(specialsStream);
    } catch (Exception x) {
      throw createCoreException("Could not convert InputStream to JarInputStream for " + SPECIALS_JAR, x);
    }

    // Copy the files.
    try {
      File lwiRoot = new File(LWI_ROOT);
      byte[] buf = new byte[4096];

      ZipEntry entry;

      while ((entry = jarInputStream.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }
        // The manifest entry is not copied into the root folder.
        if (entry.getName().equals("META-INF/MANIFEST.MF")) {
          continue;
        }

        // Entry names are resolved under the root folder. Parent directories are not created, so
        // an entry in a folder that does not exist makes RandomAccessFile throw.
        File outputFile = new File(lwiRoot, entry.getName());
        log("Writing special file: " + outputFile.getAbsolutePath());
        RandomAccessFile rout = new RandomAccessFile(outputFile, "rw");
        // Truncating first keeps an older, longer file from keeping a stale tail after the new
        // contents are written.
        rout.setLength(0);

        // read the contents
        int nread;
        // JarInputStream.read returns -1 at the end of the current entry, so this loop copies
        // exactly one entry.
        while ((nread = jarInputStream.read(buf)) > 0) {
          rout.write(buf, 0, nread);
        }
        rout.close();
      }
    } catch (Exception x) {
      // A failure leaves any special files already written in place.
      throw createCoreException("Error reading " + SPECIALS_JAR, x);
    }

  }

  /**
   * Create filename with the copy of the given file if it does not already exist. Do nothing if source file does
   * not exist.
   *
   */
  private void createLaunchLWI(String source, String filename)
      throws CoreException {
    // Both paths are taken as given, relative to the working directory.
    File sourceFile = new File(source);
    File fileToCreate = new File(filename);

    // If the file already exists, leave it alone
    if (fileToCreate.exists())
      return;

    // if the source does not exist, just return
    if (!sourceFile.exists())
      return;

    // copy the contents
    try {
      InputStream input = new FileInputStream(sourceFile);
      OutputStream output = new FileOutputStream(fileToCreate);

      byte[] buf = new byte[4096];
      int read;
      while ((read = input.read(buf)) > 0) {
        output.write(buf, 0, read);
      }

      input.close();
      output.close();

    } catch (Exception x) {
      throw createCoreException("Could not copy " + sourceFile.getAbsolutePath() + " to "
          + fileToCreate.getAbsolutePath(), x);
    }

  }

  // Get the folder where files to run once are located
  // The prelaunch_once folder may not exist
  private File getPrelaunchOnceDir() {
    // Shared by deletePriorUpdater, getJarxFile and getFinalJarFile, so every updater and rollback
    // jar lives in this one folder.
    return new File("../../conf/exejars/prelaunch_once");
  }

  /**
   * Get the location of the rollback jar file if it exists.
   *
   */
  private File getSavedRollbackJarFile() {
    return new File("../../conf/admin/" + getRollbackJarBasename() + ".jar");
  }

  /**
   * Get the name of the lwi rollback file based on the current lwi version level.
   *
   */
  private String getRollbackJarBasename() {
    // For LWI version 6.1.0 this gives _rollback_lwi_6.1.0, which does not match FILE_UPDATE_NAME.
    return "_rollback_lwi_" + getLWIVersion();
  }

  private File getJarxFile(String updaterName) {
    // For prefix lwiFileUpdate_1.2.3 this gives prelaunch_once/lwiFileUpdate_1.2.3.xjarx.
    File jarxFile = new File(getPrelaunchOnceDir(), updaterName + ".xjarx");
    return jarxFile;
  }

  private File getFinalJarFile(String updaterName) {
    File finalJarFile = new File(getPrelaunchOnceDir(), updaterName + ".jar");
    return finalJarFile;
  }

  private String getFileUpdaterPrefix() {
    return getFileUpdaterPrefix(getFeatureVersion());
  }

  /**
   * Public and static so a name can be built from a version string without a feature instance.
   */
  public static String getFileUpdaterPrefix(String lwiFeatureVersion) {
    String updater = FILE_UPDATE_NAME + lwiFeatureVersion;

    return updater;
  }

  private String getFeatureVersion() {
    // The string form of the feature's version, which may carry a dash suffix.
    String lwiFeatureVersion = _feature.getVersionedIdentifier().getVersion().toString();

    return lwiFeatureVersion;
  }

  /**
   * Get the lwi version based on the feature version
   *
   */
  private String getLWIVersion() {
    String lwiVersion = getFeatureVersion();

    // Check if there is a dash in the version string

    int index = lwiVersion.indexOf("-");

    // The check uses index > 0, so a dash at position 0 is kept. For example, 1.0.2-b7 becomes
    // 1.0.2, and a version without a dash is returned unchanged.
    if (index > 0) {
      // Now strip everything from the dash on
      lwiVersion = lwiVersion.substring(0, index);
    }

    return lwiVersion;
  }

  private CoreException createCoreException(String message, Throwable t) {
    error(message, t);
    // The message is also printed to standard error, and the cause's stack trace is printed,
    // before the exception is returned. Status.ERROR serves as both severity and code.
    return new CoreException(new Status(Status.ERROR, "com.ibm.lwi.application.feature", Status.ERROR, message, t));
  }

  private void log(String msg) {
    System.out.println(msg);
  }

  private void error(String message, Throwable t) {
    // A null or empty message is not printed, but a non-null cause is still printed.
    if (message != null && message.length() > 0) {
      System.err.println(message);
    }
    if (t != null) {
      t.printStackTrace();
    }
  }

}
