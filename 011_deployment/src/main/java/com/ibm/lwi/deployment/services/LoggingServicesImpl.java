/*
 * Edits java.util.logging settings, either live in the running LogManager when tempFlag is set or
 * in a properties file. That file is the logFile argument or, when logFile is null, the path held
 * in the system property named by CONFIG_PROPERTY. Each public operation creates the shared
 * JLogger on first use and returns a localized message built from the shared form and args fields.
 * File edits load the properties, change keys, store the whole set back, and can call refresh so
 * the LogManager rereads its configuration. listLogger walks every registered logger and uses
 * getLoggerHandlers and propertySearch to report each handler class once, filling propertyList and
 * handlersList as it goes.
 */
package com.ibm.lwi.deployment.services;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Implementation of ILoggingServices plugin calls
 * 
 */
public class LoggingServicesImpl implements ILoggingServices {

	/**
	 * Loaded once at class initialization with the default locale; a missing bundle fails class
	 * initialization, so every message key used below must exist in it.
	 */
	public static Locale currentLocale = Locale.getDefault(); 
	public static ResourceBundle msgs = ResourceBundle
	.getBundle("com.ibm.lwi.deployment.services.deployment", currentLocale);

	/**
	 * Every public method reuses form and args for its result message, so the last message built
	 * stays here until the next call replaces it.
	 */
	private MessageFormat form;
	private Object[] args = new Object[2];
	/**
	 * Both are reset at the start of listLogger and then filled by getLoggerHandlers and
	 * propertySearch, so those two methods need listLogger to have set them first; propertyList is
	 * null before that.
	 */
	private ArrayList propertyList = null;
	private String handlersList = null;
	private static final String CLASS_NAME = "LoggingServicesImpl";
	/**
	 * Names the system property that gives the default configuration file path when a caller
	 * passes a null logFile.
	 */
	private static final String CONFIG_PROPERTY="com.ibm.rcp.core.logger.boot.config.file";
	/**
	 * Key of the handler list in the properties file; its value is handler class names separated
	 * by single spaces.
	 */
	private static final String HANDLERS = "handlers";
	/**
	 * Shared trace logger, created by initLogger on the first public call and used by all
	 * instances.
	 */
	public static Logger JLogger = null;

	/**
	 * Returns the same fixed text whether or not rereading succeeds, because any exception is only
	 * printed.
	 */
	public String refresh() {
		if(JLogger==null)
			initLogger();

		JLogger.entering(CLASS_NAME, "refresh()");
		String rc = "refresh is done!";

		try{
			// readConfiguration resets all loggers and handlers and rereads the LogManager's own
			// configuration source before the parent chains are touched below.
			LogManager.getLogManager().readConfiguration();

			// A listed name can map to a null logger if that logger has already been collected;
			// fixParents returns at once for null.
			Enumeration en = LogManager.getLogManager().getLoggerNames();
			while (en.hasMoreElements()) {
				String name = (String)en.nextElement();
				Logger logger = LogManager.getLogManager().getLogger(name);
				fixParents(logger);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		JLogger.exiting(CLASS_NAME, "refresh()");
		return rc;
	}

	/**
	 * Skips null values, so a null argument leaves any existing value for that key unchanged in
	 * the file; the returned Properties is the same object that was passed in.
	 */
	private Properties addProperty(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
		return props;
	}

	/*
	 * Walks up the parent chain of the given logger, touching the handlers of each parent.
	 */
	private void fixParents(Logger logger) {
		if (logger == null)
			return;
		Logger p = logger.getParent();
		while (p != null) {
			// The returned array is discarded; only the call on each ancestor matters, up to the
			// root, whose parent is null.
			p.getHandlers();
			p = p.getParent();
		}
	}

	/**
	 * With tempFlag set, only the level of the live logger changes and nothing is written.
	 * Otherwise the key "<packageName>.level" is written to the file. For example, ("a.b", "FINE",
	 * null, true, false) stores a.b.level=FINE in the file named by CONFIG_PROPERTY and then calls
	 * refresh. An unknown level name makes Level.parse throw IllegalArgumentException, which is
	 * not caught here.
	 */
	public String addLogger(String packageName, String packageLevel, String logFile, boolean refreshFlag,
			boolean tempFlag) {

		if(JLogger==null)
			initLogger();

		JLogger.entering(CLASS_NAME, "addLogger()");
		String rc = new String();
		if (tempFlag) {
			Logger result = Logger.getLogger(packageName);
			result.setLevel(Level.parse(packageLevel));
			fixParents(result);
			form = new MessageFormat(msgs.getString("ALR0299I_LOGGING_ADDED_SUCCESS"));
			args[0] = packageName;
			args[1] = null;
			rc = form.format(args);
		} else {
			Properties props = new Properties();
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				String path;
				// If logFile is null and the system property is unset, path is null, and
				// FileInputStream throws NullPointerException, which the IOException handler below
				// does not catch.
				if(logFile == null)
					path = System.getProperty(CONFIG_PROPERTY);
				else
					path = logFile;
				in = new FileInputStream(path);
				props.load(in);

				// A null packageLevel adds nothing, yet the file is still rewritten and the
				// success message is returned.
				addProperty(props, packageName + ".level", packageLevel);

				// Opening the output truncates the file, so this must come after load. store
				// rewrites every key and drops any comments the file had.
				out = new FileOutputStream(path);
				props.store(out, null);

				// Properties.store flushes but does not close out, so the new contents are already
				// written when refresh rereads the configuration; both streams are closed only in
				// finally.
				if (refreshFlag) {
					refresh();
				}
				form = new MessageFormat(msgs.getString("ALR0299I_LOGGING_ADDED_SUCCESS"));
				args[0] = packageName;
				args[1] = null;
				rc = form.format(args);
			} catch (IOException e) {
				e.printStackTrace();
				form = new MessageFormat(msgs.getString("ALR1450I_LOGGING_ADDED_FAILURE"));
				args[0] = packageName;
				args[1] = null;
				rc = form.format(args);
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		JLogger.exiting(CLASS_NAME, "addLogger()");		
		return rc;
	}
	/**
	 * Live removal is not supported: with tempFlag set, the method only logs a severe message and
	 * returns the failure text. In file mode, every key that starts with packageName is removed.
	 */
	public String removeLogger(String packageName, String logFile, boolean refreshFlag, boolean tempFlag) {
		if(JLogger==null)
			initLogger();
		
		JLogger.entering(CLASS_NAME, "removeLogger()");
		String rc = new String();
		if (tempFlag) {
			JLogger.severe(msgs.getString("ALR1451E_NO_TEMP_FLAG"));
			form = new MessageFormat(msgs.getString("ALR1452I_LOGGER_REMOVE_FAILURE"));
			args[0] = packageName;
			args[1] = null;
			rc = form.format(args);
		} else {
			Properties props = new Properties();
			FileInputStream in = null;
			FileOutputStream out = null;
			try {

				String path = (logFile != null) ? logFile : System.getProperty(CONFIG_PROPERTY);
				in = new FileInputStream(path);
				props.load(in);

				Enumeration en = props.propertyNames();
				boolean found = false;
				while (en.hasMoreElements()) {
					String key = (String)en.nextElement();
					// This is a plain prefix test, so removing "a.b" also deletes "a.bc.level" and
					// "a.b.c.level", as well as any other keys that share that prefix.
					if (key.startsWith(packageName)) {
						props.remove(key);
						found = true;
					}
				}
				// always issue the message, except if an exception occurs.
				form = new MessageFormat(msgs.getString("ALR1453I_LOGGER_REMOVE_SUCCESS"));
				args[0] = packageName;
				args[1] = null;
				rc = form.format(args);
				// The file is rewritten, and refresh is run, only when at least one key was
				// removed; otherwise success is returned and the file is left untouched.
				if (found) {
					out = new FileOutputStream(path);	
					props.store(out, null);
					if (refreshFlag) {
						refresh();
					}
				}
			} catch (IOException e) {
				JLogger.logp(Level.INFO, CLASS_NAME, "removeLogger(" + packageName + ")",
						"Exception thrown: " + e.getMessage(), e);
				e.printStackTrace();
				form = new MessageFormat(msgs.getString("ALR1452I_LOGGER_REMOVE_FAILURE"));
				args[0] = packageName;
				args[1] = null;
				rc = form.format(args);
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		JLogger.exiting(CLASS_NAME, "removeLogger()");
		return rc;
	}

	/**
	 * With tempFlag set, the method works on the root logger "" and returns directly, so the
	 * exiting trace at the end is not logged on that path. Otherwise it writes up to six
	 * "<handlerName>.*" keys to the file and adds the name to the handlers list.
	 */
	public String addHandler(String handlerName, String handlerLevel,
			String handlerFormatter, String handlerSize,
			String handlerCount, String handlerPattern, 
			String handlerAppend, String logFile,
			boolean refreshFlag, boolean tempFlag) {
		if(JLogger==null)
			initLogger();

		JLogger.entering(CLASS_NAME, "addHandler()");
		String rc = new String();
		if (tempFlag) {
			Logger logger = Logger.getLogger("");
			Handler h = null;
			Handler[] handlers = logger.getHandlers();
			int lim = (handlers != null) ? handlers.length : 0;
			boolean handlerExists = false;
			// Once a match is found, the remaining entries are skipped, so the first handler of
			// that exact class is the one reconfigured.
			for (int i = 0; i < lim; i++) {
				if (handlerExists)
					continue;
				Handler handler = handlers[i];
				// Compares exact class names, so an instance of a subclass does not count as a
				// match.
				if (handlerName.equals(handler.getClass().getName())) {
					h = handler; // use it instead
					handlerExists = true;
				}
			}
			if (!handlerExists){
				Class handlerClass = null;
				Constructor ctor = null;
				boolean isFileHandler = true;
				try{
					handlerClass = Class.forName(handlerName);

					try{
						// Looks only for a constructor that the class itself declares with
						// (String, int, int, boolean); when there is none, the class is created
						// through its no-argument constructor instead.
						ctor = handlerClass.getDeclaredConstructor(
								new Class[]{String.class,
										Integer.TYPE,
										Integer.TYPE,
								Boolean.TYPE}
						);
					}catch (SecurityException se){
						form = new MessageFormat(msgs.getString("ALR1455I_HANDLE_ADD_FAILURE"));
						args[0] = handlerName;
						args[1] = null;
						return form.format(args);
					}catch (NoSuchMethodException e){
						isFileHandler=false;
					}
				}catch (ClassNotFoundException e){
					form = new MessageFormat(msgs.getString("ALR1455I_HANDLE_ADD_FAILURE"));
					args[0] = handlerName;
					args[1] = null;
					return form.format(args);
				}

				// The defaults apply only on this branch. Because handlerLevel becomes INFO here,
				// the level step further down always runs for a new file handler.
				if(isFileHandler) {
					if(handlerPattern==null)
						handlerPattern = "../../logs/tester-log-%g.html";
					if(handlerSize==null)
						handlerSize = "100000";
					if(handlerCount==null)
						handlerCount = "100000";
					if(handlerAppend==null)
						handlerAppend = "false";					
					if(handlerLevel==null)
						handlerLevel="INFO";
					if(handlerFormatter==null)
						handlerFormatter="com.ibm.rcp.core.internal.logger.boot.RCPFormatter";

					// The Integer conversions run outside the try block, so a non-numeric size or
					// count, such as "abc", throws NumberFormatException out of this method.
					Object[] parameters = new Object[]{handlerPattern,
							new Integer(handlerSize),
							new Integer(handlerCount ),
					new Boolean(handlerAppend)};
					try {
						// A class that has the four-argument constructor but is not a FileHandler
						// fails the cast, and that failure returns the failure message through the
						// catch below.
						h = (FileHandler) ctor.newInstance(parameters);
					}catch (Exception e){
						e.printStackTrace();
						form = new MessageFormat(msgs.getString("ALR1455I_HANDLE_ADD_FAILURE"));
						args[0] = handlerName;
						args[1] = null;
						return form.format(args);
					}
				}else{
					try {
						// Needs an accessible no-argument constructor; otherwise the catch below
						// returns the failure message.
						h = (Handler) handlerClass.newInstance();
					}catch (Exception e){
						e.printStackTrace();
						form = new MessageFormat(msgs.getString("ALR1455I_HANDLE_ADD_FAILURE"));
						args[0] = handlerName;
						args[1] = null;
						return form.format(args);
					}
				}
			}

			if (h != null) {
				// Level.parse throws IllegalArgumentException for an unknown level name, and
				// nothing here catches it.
				if (handlerLevel != null) {
					h.setLevel(Level.parse(handlerLevel));
				}
				if (handlerFormatter != null) {
					// If the formatter cannot be loaded or created, the error is only printed; the
					// handler is still added and success is returned.
					try {
						h.setFormatter((Formatter)Class.forName(handlerFormatter).newInstance());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A handler that already exists is already attached to the root logger, so only a
				// newly created one is added; adding it again would register it twice.
				if (!handlerExists) {
					logger.addHandler(h);
				}
				form = new MessageFormat(msgs.getString("ALR1456I_HANDLE_ADD_SUCCESS"));
				args[0] = handlerName;
				args[1] = null;
				return form.format(args);
			}else{
				form = new MessageFormat(msgs.getString("ALR1455I_HANDLE_ADD_FAILURE"));
				args[0] = handlerName;
				args[1] = null;
				return form.format(args);
			}
		} else {
			Properties props = new Properties();
			FileInputStream in = null;
			FileOutputStream out = null;
			try {

				String path = (logFile == null) ? System.getProperty(CONFIG_PROPERTY) : logFile;
				in = new FileInputStream(path);
				props.load(in);

				addProperty(props, handlerName+".level", handlerLevel);
				addProperty(props, handlerName+".formatter", handlerFormatter);
				addProperty(props, handlerName+".size", handlerSize);
				addProperty(props, handlerName+".count", handlerCount);
				addProperty(props, handlerName+".pattern", handlerPattern);
				addProperty(props, handlerName+".append", handlerAppend);

				String handlers = props.getProperty(HANDLERS);
				if (handlers == null || handlers.equals("")) {
					handlers = handlerName;
				} else {
					// findHandler matches substrings, so a name contained inside a longer listed
					// name counts as present and is not appended. Example: with "x.A" listed,
					// adding "x.B" gives "x.A x.B".
					if (findHandler(handlers, handlerName) < 0) {
						handlers = handlers + " " + handlerName;
					}
				}
				addProperty(props, HANDLERS, handlers);
				out = new FileOutputStream(path);	
				props.store(out, null);
				if (refreshFlag) {
					refresh();
				}
				form = new MessageFormat(msgs.getString("ALR1456I_HANDLE_ADD_SUCCESS"));
				args[0] = handlerName;
				args[1] = null;
				rc = form.format(args);
			} catch (IOException e) {
				e.printStackTrace();
				form = new MessageFormat(msgs.getString("ALR1455I_HANDLE_ADD_FAILURE"));
				args[0] = handlerName;
				args[1] = null;
				rc = form.format(args);
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		JLogger.exiting(CLASS_NAME, "addHandler()");		
		return rc;

	}

	/**
	 * With tempFlag set, every root handler whose class name matches exactly is removed, and
	 * success is reported even if none matched. In file mode, keys prefixed by handlerName are
	 * removed and the name is taken out of the handlers list.
	 */
	public String removeHandler(String handlerName, String logFile,
			boolean refreshFlag, boolean tempFlag) {
		if(JLogger==null)
			initLogger();

		JLogger.entering(CLASS_NAME, "removeHandler()");		

		String rc = new String();
		if (tempFlag) {
			Logger logger = Logger.getLogger("");
			Handler[] handlers = logger.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				Handler handler = handlers[i];
				String hName = handler.getClass().getName();
				if (hName.equals(handlerName)) {
					logger.removeHandler(handler);
				}
			}
			form = new MessageFormat(msgs.getString("ALR1458I_HANDLE_REMOVE_SUCCESS"));
			args[0] = handlerName;
			args[1] = null;
			rc = form.format(args);
		} else {
			Properties props = new Properties();
			FileInputStream in = null;
			FileOutputStream out = null;
			try {

				String path = (logFile == null) ? System.getProperty(CONFIG_PROPERTY) : logFile;
				in = new FileInputStream(path);
				props.load(in);

				Enumeration en = props.propertyNames();
				while (en.hasMoreElements()) {
					String key = (String)en.nextElement();
					if (key.startsWith(handlerName)) {
						props.remove(key);
					}
				}
				String handlers = props.getProperty(HANDLERS);
				// Only the first occurrence is checked. For "AB A", removing "A" finds index 0,
				// which is followed by 'B', so the list is left unchanged.
				int startIndex = findHandler(handlers, handlerName); 
				if (startIndex >= 0) {
					int endIndex = startIndex + handlerName.length();
					//check for whitespace
					if (startIndex == 0 || handlers.charAt(startIndex - 1) == ' ') {
						if (endIndex >= handlers.length() || handlers.charAt(endIndex) == ' ') {
							handlers = (handlers.substring(0, startIndex).trim() + " " + handlers.substring(endIndex).trim()).trim();
						}
						// This runs even when the end-boundary test failed, in which case it
						// stores the unchanged list back.
						if (handlers.equals("")) {
							props.remove(HANDLERS);
						} else {
							addProperty(props, HANDLERS, handlers);
						}
					}
				}
				// Unlike removeLogger, this path always rewrites the file, even when nothing
				// matched.
				out = new FileOutputStream(path);	
				props.store(out, null);
				if (refreshFlag) {
					refresh();
				}
				form = new MessageFormat(msgs.getString("ALR1458I_HANDLE_REMOVE_SUCCESS"));
				args[0] = handlerName;
				args[1] = null;
				rc = form.format(args);
			} catch (IOException e) {
				e.printStackTrace();

				form = new MessageFormat(msgs.getString("ALR1457I_HANDLE_REMOVE_FAILURE"));
				args[0] = handlerName;
				args[1] = null;
				rc = form.format(args);

			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		JLogger.exiting(CLASS_NAME, "removeHandler()");
		return rc;
	}

	/**
	 * Builds text in properties format: a level line for each logger whose level is set
	 * explicitly, detail lines for each handler class the first time it is seen, and a final
	 * handlers line. The root logger's name is empty, so a root level of INFO appears as
	 * ".level=INFO". When configFileName is given, the text is also written there, appended if
	 * fileOption is "append" in any case, and the written-file message follows it.
	 */
	public String listLogger(String configFileName, String fileOption) {

		if(JLogger==null)
			initLogger();

		JLogger.entering(CLASS_NAME, "listlogger()");	

		// Reset on every call, so handlers are deduplicated within one listing only.
		propertyList = new ArrayList();
		handlersList = new String();
		File cfgFile = null;
		BufferedWriter bw = null;
		OutputStream out=null;
		boolean append = false;

		if("append".equalsIgnoreCase(fileOption)) {
			append = true;
		}
		String logName   = null;
		String logLevel  = null;
		Level       level=null;
		String loggerDetails="";
		String handlerDetails="";	
		String logHdlrDetail = null;
		// enumerate all loggers known to the log manager
		Enumeration en = LogManager.getLogManager().getLoggerNames();
		while (en.hasMoreElements()) {
			String name = (String)en.nextElement();		
			Logger logger = LogManager.getLogManager().getLogger(name);
			if (logger!=null) {
				fixParents(logger);
				logName = logger.getName();
				level = logger.getLevel();
				// Loggers whose level is null, meaning inherited, produce no line.
				if (level != null) {
					logLevel = level.getName();
					loggerDetails+= logName+".level"+"="+logLevel+"\n";	
				}

				logHdlrDetail = getLoggerHandlers(logger);
				if(logHdlrDetail.length() != 0) {
					handlerDetails += logHdlrDetail+ "\n";
				}

			}
		}

		// handlersList ends with a trailing space, because getLoggerHandlers adds a space after
		// each name.
		if (handlersList.length() != 0 ) { 
			handlerDetails += "handlers" + "=" + handlersList;				
		}


		if (configFileName!=null){
			cfgFile = new File(configFileName);
			try {
				// A SecurityException comes from a security manager refusing write access to the
				// file.
				out = new FileOutputStream(cfgFile,append);		 
			} catch (FileNotFoundException fileEx) {
				fileEx.printStackTrace();
				form = new MessageFormat(msgs.getString("ALR1467E_FILE_CREATE_ERROR"));
				args[0] = configFileName;
				return form.format(args);
			} catch (SecurityException securityEx) {
				securityEx.printStackTrace();
				form = new MessageFormat(msgs.getString("ALR1468E_FILE_WRITE_ACCESS_ERROR"));
				args[0] = configFileName;
				return form.format(args);
			}

			// The writer uses the platform default charset.
			bw = new BufferedWriter(new OutputStreamWriter(out));
			try {
				bw.write(loggerDetails);
				bw.write(handlerDetails);
				bw.flush();
				bw.close();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				form = new MessageFormat(msgs.getString("ALR1470E_FILE_WRITE_ERROR"));
				args[0] = configFileName;
				return form.format(args);
			}
			form = new MessageFormat(msgs.getString("ALR1469I_FILE_WRITTEN"));
			args[0] = configFileName;
			return loggerDetails +"\n"+ handlerDetails +"\n"+ form.format(args);
		} else
			return loggerDetails + "\n" + handlerDetails;
	}
	/**
	 * Reports the handlers of one logger, skipping any class already seen in this listing, so a
	 * handler class attached to several loggers is described only under the first one met. Size,
	 * count, pattern and append come from the LogManager's loaded properties, not from the handler
	 * object, and are printed only when set.
	 */
	String getLoggerHandlers(Logger logger) {

		String handlerDetails = "";
		String handlerName = null;
		String handlerLogLevel=null;
		String handlerEncoding=null;
		Level handlerLevel=null;
		Filter handlerFilter=null; 
		Formatter handlerFormatter=null;
		String hdlFormatterStr=null;
		String sizePropertyName=null, countPropertyName=null, patternPropertyName=null,appendPropertyName=null;
		String sizePropertyValue=null, countPropertyValue=null,patternPropertyValue=null,appendPropertyValue=null;

		Handler[] handlers = logger.getHandlers();

		int handlerCount = handlers.length;

		if ( handlerCount > 0 ) {
			for (int i = 0; i < handlerCount; i++){
				handlerName = handlers[i].getClass().getName();
				boolean found = true;

				found = propertySearch(handlerName);
				if (!found) {
					handlersList += handlerName + " ";

					handlerEncoding = handlers[i].getEncoding();
					handlerFilter = handlers[i].getFilter();
					handlerFormatter = handlers[i].getFormatter();
					if (handlerFormatter != null) {
						hdlFormatterStr = handlerFormatter.toString();
						// Cuts at the first '@' to drop the hash suffix of the default
						// Object.toString, leaving the class name; a formatter with its own
						// toString keeps the text before any '@'.
						int lastIndex = hdlFormatterStr.indexOf("@");	 
						if (lastIndex != -1) {
							hdlFormatterStr = hdlFormatterStr.substring(0,lastIndex);
						}
					}
					handlerLevel = handlers[i].getLevel();

					sizePropertyName = handlerName +".size";
					countPropertyName = handlerName +".count";
					patternPropertyName = handlerName +".pattern";
					appendPropertyName = handlerName +".append";

					sizePropertyValue = (String) LogManager.getLogManager().getProperty(sizePropertyName);
					countPropertyValue = (String)LogManager.getLogManager().getProperty(countPropertyName);
					patternPropertyValue = (String)LogManager.getLogManager().getProperty(patternPropertyName);
					appendPropertyValue   = (String) LogManager.getLogManager().getProperty(appendPropertyName);

					if (handlerLevel != null) {
						handlerLogLevel = handlerLevel.getName();
						handlerDetails+= handlerName+"."+"level"+"="+handlerLogLevel+"\n";	
					}
					if (handlerEncoding != null) {
						handlerDetails+= handlerName+"."+"encoding"+"="+handlerEncoding+"\n";	
					}
					if (handlerFilter != null) {
						// The filter is printed through its toString.
						handlerDetails+= handlerName+"."+"filter"+"="+handlerFilter+ "\n";	
					}
					if (handlerFormatter != null) {
						handlerDetails+= handlerName+"."+"formatter"+"="+hdlFormatterStr+ "\n";	
					}
					if(sizePropertyValue != null) {
						handlerDetails += handlerName+"."+"size"+"=" + sizePropertyValue + "\n";
					}
					if(countPropertyValue != null) {
						handlerDetails += handlerName+"."+"count"+"=" + countPropertyValue + "\n";
					}
					if(patternPropertyValue != null) {
						handlerDetails += handlerName+"."+"pattern"+"=" + patternPropertyValue + "\n";
					}
					if(appendPropertyValue != null) {
						handlerDetails += handlerName+"."+"append"+"=" + appendPropertyValue + "\n";
					}
				}

			}  
		}
		return handlerDetails;
	}
	/**
	 * Returns true if propertyName was already recorded; otherwise it records the name and returns
	 * false. The list is kept sorted so binarySearch stays valid. Example: with [B], "A" gives a
	 * negative index, so it is added and sorted to [A, B] and false is returned; "A" again gives
	 * index 0, so true is returned.
	 */
	public boolean propertySearch(String propertyName) {
		boolean found = false;
		int index = 0;
		if ( propertyList.isEmpty() ) {
			propertyList.add(propertyName);
			return found;	
		}

		index = Collections.binarySearch(propertyList,propertyName);
		if (index >= 0) {
			found = true;
			return found;
		}

		propertyList.add(propertyName);
		Collections.sort(propertyList);
		return found;

	}
	/**
	 * Returns the raw index of targetHandler's first occurrence, or -1; this is not a whole-word
	 * match, so callers must check the boundaries themselves. A null source is joined as the text
	 * "null" plus a space.
	 */
	private int findHandler(String sourceHandlers, String targetHandler) {
		String handlers = sourceHandlers + " ";
		int indexT = handlers.indexOf(targetHandler);
		return indexT;
	}
	/**
	 * The logger name is fixed, so every instance shares one trace logger; if creation fails, only
	 * a message is printed to standard error and the result of e.toString() is discarded.
	 */
	public void initLogger(){
		try{
			JLogger=Logger.getLogger("com.ibm.lwi");
		}catch (Exception e){

			System.err.println("Logger com.ibm.lwi could not be created because of exception");
			e.toString();
		}	
	}
}
