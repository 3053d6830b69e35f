/*
 * Installs a feature's file-updater jar and restores a saved rollback jar, using java.io file
 * operations inside the Eclipse update framework's install-handler callbacks. configureInitiated
 * copies the bundled updater jar into prelaunch_once under a temporary .xjarx name.
 * completeConfigure then writes the special files from specials.jar beneath LWI_ROOT and renames
 * the .xjarx to .jar. unconfigureInitiated stages the rollback jar from conf/admin the same way,
 * and uninstallCompleted renames it to .jar and deletes the updater jars. Updater and rollback
 * names derive from the feature version, so initialize must have stored the feature before any
 * callback that builds them.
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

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

public class InstallHandler implements IInstallHandler
{
	public  static final String _sccs_id = "@(#)27        1.7  src/lwi/utils/update/com/ibm/lwi/update/InstallHandler.java, lwi, 53lwi811 12/15/11 15:21:45";

	/**
	 * Set only by initialize; getFeatureVersion dereferences it, so every method that builds an
	 * updater or rollback name depends on it being non-null.
	 */
	private IFeature _feature = null;
	private String _fileUpdaterPrefix = null;
	/**
	 * getFileUpdaterPrefix appends the feature version to this, and deletePriorUpdater removes
	 * every file in prelaunch_once whose name starts with it, whatever its version.
	 */
	public static String FILE_UPDATE_NAME = "lwiFileUpdate_";
	public static String SPECIALS = "specials";
	public static String SPECIALS_JAR = SPECIALS + ".jar";
	/**
	 * Resolved against the process working directory, two directories up; the launch scripts and
	 * special files all live beneath it.
	 */
	public static String LWI_ROOT = "../../";
	public static String LWISTART_BAT = LWI_ROOT + "bin/lwistart.bat"; 
	public static String LWISTART_SH  = LWI_ROOT + "bin/lwistart.sh"; 
	public static String LAUNCHLWI_BAT = LWI_ROOT + "bin/launchlwi.bat"; 
	public static String LAUNCHLWI_SH  = LWI_ROOT + "bin/launchlwi.sh"; 
	/**
	 * Created lazily by getLogger and shared by all instances.
	 */
	private static Logger _logger = null;

	@Override
	public void initialize(int type, IFeature feature, IInstallHandlerEntry data, InstallMonitor monitor) throws CoreException
	{
		log("InstallHandler.initialize");
		log("Initializing install handler for com.ibm.lwi.application");

		_feature = feature;
		log("In init: " + type + " feature: " + _feature);
	}
	
	@Override
	public void completeInstall(IFeatureContentConsumer consumer)
	{
		log("InstallHandler.completeInstall");
	}

	@Override
	public void configureCompleted(boolean success)
	{
		log("InstallHandler.configureCompleted");

		// After a failed configure, both the staged .xjarx and the final .jar for this version are
		// removed; delete just returns false for a file that is absent.
		if( !success )
		{
			File finalJarFile = getFinalJarFile( getFileUpdaterPrefix() );
			finalJarFile.delete();

			File jarxFile = getJarxFile( getFileUpdaterPrefix() );
			jarxFile.delete();
		}
	}

	@Override
	public void configureInitiated() throws CoreException
	{
		log("InstallHandler.configureInitiated");

		String jarName = getFileUpdaterPrefix() + ".jar";
		File jarxFile = getJarxFile( getFileUpdaterPrefix() );

		try
		{
			// The updater jar is looked up as a resource named prefix.jar through this class's
			// class loader.
			InputStream jarInputStream = getClass().getClassLoader().getResourceAsStream(jarName);

			if( jarInputStream == null )
			{
				throw createCoreException("Could not load " + jarName + " from feature.", null);
			}

			// Written under the .xjarx name so that a .jar for this version appears in
			// prelaunch_once only once completeConfigure renames it.
			FileOutputStream jarOutputStream = new FileOutputStream(jarxFile);

			byte[] buffer = new byte[8192];
			int size;			
			// Stops when read returns -1 at end of stream; a return of 0 also ends the loop.
			while ((size = jarInputStream.read(buffer)) > 0 )
			{
				jarOutputStream.write(buffer, 0, size);
			}
			
			jarInputStream.close();
			jarOutputStream.close();
		}
		catch( Throwable t )
		{
			// The CoreException for a missing resource is also caught here and wrapped again, so
			// the caller sees "Error creating" with it as the cause; the partial .xjarx is removed
			// first.
			jarxFile.delete();
	
			throw createCoreException("Error creating: " + jarxFile.getAbsolutePath(), t);
		}
	}

	@Override
	public void completeConfigure() throws CoreException
	{
		log("InstallHandler.completeConfigure");

		// Special files are written before the rename, so if they fail the updater stays as .xjarx
		// and no .jar is produced.
		handleSpecialFiles();

		log("Renaming the .xjarx file to .jar");
		File jarxFile = getJarxFile(getFileUpdaterPrefix());
		File finalJarFile = getFinalJarFile(getFileUpdaterPrefix());

		// Depends on configureInitiated having staged the .xjarx for this same feature version.
		if( !jarxFile.exists() )
		{
			throw createCoreException("completeConfigure", new FileNotFoundException(jarxFile.getAbsolutePath()));
		}

		// renameTo reports failure by returning false rather than throwing, so the result is
		// turned into a CoreException here.
		if( !jarxFile.renameTo(finalJarFile) )
		{
			throw createCoreException("Could not rename" + 
				jarxFile.getAbsolutePath() + " to " +
				finalJarFile, null);
		}
	}

	@Override
	public void unconfigureInitiated() throws CoreException
	{
		log("InstallHandler.unconfigureInitiated");

		File savedRollbackJarFile = getSavedRollbackJarFile();
		
		// With no saved rollback jar there is nothing to restore, so any updater jar for this
		// version, staged or final, is removed instead.
		if( !savedRollbackJarFile.exists() )
		{
			log("Rollback file does not exist: " + savedRollbackJarFile.getAbsolutePath());
			// skip making the jarx
			File jarxFile = getJarxFile(getFileUpdaterPrefix());
			File finalJarFile = getFinalJarFile(getFileUpdaterPrefix());

			if( jarxFile.exists() || finalJarFile.exists() )
			{
				log("Removing file updater jar");
				jarxFile.delete();

				finalJarFile.delete();
			}
			
			return;
		}
		
		// Staged as _rollback_lwi_<version>.xjarx; uninstallCompleted later renames it to .jar.
		File jarxFile = getJarxFile( getRollbackJarBasename() );
		
		try
		{
			InputStream input = new FileInputStream(savedRollbackJarFile);
			OutputStream output = new FileOutputStream(jarxFile);
			
			byte[] buffer = new byte[4096];
			int size;
			
			while( (size = input.read(buffer)) > 0 )
			{
				output.write(buffer, 0, size);				
			}
			
			input.close();
			output.close();
		}
		catch( Exception e )
		{
			jarxFile.delete();
			
			throw createCoreException("Error creating " + jarxFile.getAbsolutePath() + " " + e.getMessage(), e);
		}
	}

	@Override
	public void completeUnconfigure()
	{
		log("InstallHandler.completeUnconfigure");
	}

	@Override
	public void completeUninstall()
	{
		log("InstallHandler.completeUninstall");
	}

	@Override
	public void installCompleted(boolean success)
	{
		log("InstallHandler.installCompleted=" + success);

		// On a failed install only the final .jar is removed, not a staged .xjarx.
		if( !success )
		{
			log("Removing the file update executable jar");
			File finalJarFile = getFinalJarFile( getFileUpdaterPrefix() );

			if( finalJarFile.exists() )
			{
				finalJarFile.delete();
			}
		}
	}

	@Override
	public void installInitiated() throws CoreException
	{
		log("InstallHandler.installInitiated for com.ibm.lwi.application");
	}

	@Override
	public void nonPluginDataDownloaded(INonPluginEntry[] nonPluginData, IVerificationListener listener)
	{
	}
	
	@Override
	public void pluginsDownloaded(IPluginEntry[] plugins)
	{		
	}
	
	@Override
	public void unconfigureCompleted(boolean success)
	{
		log("InstallHandler.unconfigureCompleted");
	}
	
	@Override
	public void uninstallCompleted(boolean success)
	{
		log("InstallHandler.uninstallCompleted: " + success);
		
		// Uses the rollback basename, not the updater prefix; if unconfigureInitiated staged
		// nothing, renameTo returns false and the result is ignored.
		File jarxFile = getJarxFile( getRollbackJarBasename() );
		File finalJarFile = getFinalJarFile( getRollbackJarBasename() );
		
		jarxFile.renameTo(finalJarFile);
		
		// The renamed rollback jar survives this, because its name does not start with
		// FILE_UPDATE_NAME, while updater jars of every version are deleted.
		deletePriorUpdater();
	}
	
	@Override
	public void uninstallInitiated() 
	{
		log("InstallHandler.uninstallInitiated");
	}
	
	private void deletePriorUpdater()
	{
		File prelaunchDir = getPrelaunchOnceDir();
		
		// listFiles returns null when the directory does not exist or cannot be read, which ends
		// the method quietly.
		File[] files = prelaunchDir.listFiles();
		
		if( files == null )
		{
			return;
		}

		for( int index = 0; index < files.length; index++ )
		{			
			String fileName = files[index].getName();

			if( fileName.startsWith(FILE_UPDATE_NAME) )
			{
				files[index].delete();
			}
		}		
	}

	private void handleSpecialFiles() throws CoreException 
	{
		log("Processing special files");

		// put the launchlwi file in place if one doesn't exist
		// set it to the default lwistart file
		createLaunchLWI( LWISTART_BAT, LAUNCHLWI_BAT );
		// Each launch script is seeded from its start script only when it does not exist yet, so
		// an existing launch script is kept.
		createLaunchLWI( LWISTART_SH, LAUNCHLWI_SH );

		// extract the special files from the bundled jar
		InputStream jarInputStream = getClass().getClassLoader().getResourceAsStream(SPECIALS_JAR);

		if( jarInputStream == null )
		{
			throw createCoreException("Could not load " + SPECIALS_JAR + " from feature.", null);
		}

		JarInputStream specialsJarStream = null;
		
		try
		{
			// The JarInputStream constructor reads the start of the stream to find a manifest, so
			// an IOException here means the resource could not be read as a jar.
			specialsJarStream = new JarInputStream(jarInputStream); 
		}
		catch( Exception e )
		{
			throw createCoreException("Could not convert InputStream to JarInputStream for " + SPECIALS_JAR, e);
		}

		try
		{
			File lwiRoot = new File(LWI_ROOT);

			ZipEntry entry;

			byte[] buffer = new byte[4096];

			while( (entry = specialsJarStream.getNextEntry()) != null )
			{
				if( !entry.isDirectory() )
				{
					// Keeps the jar's own manifest from being written beneath the root if it comes
					// back as an ordinary entry.
					if( entry.getName().equals("META-INF/MANIFEST.MF") )
					{
						continue;
					}

					// Entry names resolve under LWI_ROOT, e.g. an entry bin/x.sh is written to
					// ../../bin/x.sh.
					File outputFile = new File( lwiRoot, entry.getName() );

					// check whether an existing file can be opened for writing
					boolean canOverwrite = true;
					
					try
					{
						if( outputFile.exists() )
						{
							// Opening in rw mode is the test: if it throws, the file is marked not
							// overwritable. A file that does not exist counts as overwritable.
							RandomAccessFile testFile = new RandomAccessFile(outputFile, "rw");
							testFile.close();	
						}
							
						canOverwrite = true;
					}
					catch( Throwable t )
					{
						canOverwrite = false;
					}

					log("Writing special file: " + outputFile.getAbsolutePath() + " canOverwrite: " + outputFile.canWrite());

					// if we cannot overwrite the file, we need to rename it
					// then we will create a new file to write to.
					if( outputFile.exists() && !canOverwrite )
					{
						// Execute permission is read before the rename so the new blank file can
						// be given it again.
						boolean hasExecute = outputFile.canExecute();

						// if already exists, rename it
						File backupFile = new File( outputFile.getParentFile(), outputFile.getName() + ".old" );

						if( backupFile.exists() )
						{
							backupFile.delete();
						}

						// Fails if renameTo returns false or the original name still exists after
						// it.
						if( !outputFile.renameTo(backupFile) || outputFile.exists() )
						{
							throw createCoreException("Could not rename special file: " + 
								outputFile.getAbsolutePath() + 
								" to " + backupFile.getAbsolutePath() +
								".  File may be in use", null);							
						}

						// create an empty file
						if( !outputFile.createNewFile() || !outputFile.exists() )
						{
							throw createCoreException("Could not create blank special file: " +
								outputFile.getAbsolutePath(), null);
						}

						// set writeable
						if( !outputFile.setWritable(true) )
						{
							throw createCoreException("Could not set special file writable: " +
								outputFile.getAbsolutePath(), null);
						}

						// set executable if it was before
						if( hasExecute && !outputFile.setExecutable(true) )
						{
							throw createCoreException("Could not set special file executable: " +
								outputFile.getAbsolutePath(), null);
						}
					}

					// Truncated to zero length first, so when the old file is longer than the
					// entry no trailing bytes remain.
					RandomAccessFile output = new RandomAccessFile(outputFile, "rw");
					output.setLength(0);

					int size;

					// On a JarInputStream, read returns only the current entry's data and reports
					// end of stream at the entry boundary.
					while( (size = specialsJarStream.read(buffer)) > 0 )
					{
						output.write(buffer, 0, size);
					}
							
					output.close();
				}
			}
		}
		catch( Exception e )
		{
			// CoreExceptions from the rename and permission steps are logged again and rethrown
			// unchanged; any other error is wrapped.
			if( e instanceof CoreException )
			{
				getLogger().log(Level.SEVERE, "Error reading " + SPECIALS_JAR, e);

				throw (CoreException)e;
			}

			throw createCoreException("Error reading " + SPECIALS_JAR, e);
		}
	}
	
	private void createLaunchLWI( String lwistartName, String launchlwiName ) throws CoreException
	{
		File lwistartFile = new File( lwistartName );
		File launchlwiFile = new File( launchlwiName );

		// An existing launch file is never overwritten, and without a start file there is nothing
		// to copy, so both cases return without error.
		if( launchlwiFile.exists() )
		{
			return;
		}

		if( !lwistartFile.exists() )
		{
			return;
		}
		
		try
		{
			InputStream input = new FileInputStream(lwistartFile);
			OutputStream output = new FileOutputStream(launchlwiFile);
			
			byte[] buffer = new byte[4096];
			int size;
			
			while( (size = input.read(buffer)) > 0 )
			{
				output.write(buffer, 0, size);				
			}
			
			input.close();
			output.close();
		}
		catch( Exception e )
		{
			throw createCoreException("Could not copy " + 
				lwistartFile.getAbsolutePath() + 
				" to " + launchlwiFile.getAbsolutePath(), e);
		}
	}

	private File getPrelaunchOnceDir() 
	{		
		// Relative to the working directory, so it is conf/exejars/prelaunch_once under LWI_ROOT.
		return new File("../../conf/exejars/prelaunch_once");
	}
	
	private File getSavedRollbackJarFile()
	{
		// The saved rollback jar is read from conf/admin, named with the version stripped of any
		// suffix after a dash.
		return new File("../../conf/admin/" + getRollbackJarBasename() + ".jar");
	}
	
	private String getRollbackJarBasename()
	{
		return "_rollback_lwi_" + getLWIVersion();		
	}
	
	private File getJarxFile(String basename)
	{
		File jarxFile = new File(getPrelaunchOnceDir(), basename + ".xjarx");

		return jarxFile;		
	}

	private File getFinalJarFile(String basename)
	{
		File finalJarFile = new File(getPrelaunchOnceDir(), basename + ".jar");

		return finalJarFile;		
	}

	private String getFileUpdaterPrefix()
	{
		return getFileUpdaterPrefix( getFeatureVersion() );
	}

	/**
	 * Static, so it needs no feature; the instance overload passes it the current feature version.
	 */
	public static String getFileUpdaterPrefix( String featureVersion )
	{
		String prefix = FILE_UPDATE_NAME + featureVersion;
		
		return prefix;
	}

	private String getFeatureVersion()
	{
		// Returns the full version string including any suffix, unlike getLWIVersion.
		String featureVersion = _feature.getVersionedIdentifier().getVersion().toString();

		return featureVersion;		
	}

	private String getLWIVersion()
	{
		String featureVersion = getFeatureVersion();
		// Cuts at the first dash: abc-def becomes abc. If there is no dash (index -1) or the dash
		// is the first character (index 0), the whole string is kept.
		int index = featureVersion.indexOf("-");

		if( index > 0 )
		{
			featureVersion = featureVersion.substring(0,index);
		}
		
		return featureVersion;		
	}

	private CoreException createCoreException(String msg, Throwable t)
	{
		// Every failure is logged where its exception is built, before the caller throws it.
		error(msg, t);

		return new CoreException(new Status(IStatus.ERROR, "com.ibm.lwi.application.feature", IStatus.ERROR, msg, t));
	}

	private Logger getLogger()
	{
		if( _logger == null )
		{
			// Not synchronized; Logger.getLogger returns the same named logger, so a race only
			// repeats the lookup.
			_logger = Logger.getLogger("com.ibm.lwi.update");
		}

		return _logger;
	}

	private void log(String msg)
	{
		// Each message goes both to standard output and to the logger at INFO.
		System.out.println(msg);

		getLogger().log(Level.INFO, msg);
	}

	private void error( String msg, Throwable t )
	{
		if( msg == null )
		{
			// A null message becomes empty, so println prints a blank line rather than the text
			// null.
			msg = "";
		}

		System.err.println(msg);

		if( t != null )
		{
			t.printStackTrace();

			getLogger().log(Level.SEVERE, msg, t);
		}
		else
		{
			getLogger().log(Level.SEVERE, msg);
		}
	}
}
