/*
 * Changes java.util.logging settings at run time, either at once on live loggers and the root
 * logger, or by editing a logging properties file. Each public method first makes sure the shared
 * static JLogger exists and traces entry and exit through it. Each returns a status string built
 * from the message constants instead of throwing. For file edits, the path is the config argument
 * or, when that is null, the system property named by CONFIG_PROPERTY. The file is loaded into a
 * Properties map, changed through addProperty and findHandler, stored back, and reloaded through
 * refresh when asked.
 */
package com.ibm.lwi.deployment.services;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggingServicesImpl implements ILoggingServices {

  private static final String CLASS_NAME = "LoggingServicesImpl"; //$NON-NLS-1$
  /**
   * Name of the system property whose value is used as the properties file path whenever a caller
   * passes a null config.
   */
  private static final String CONFIG_PROPERTY = "com.ibm.rcp.core.logger.boot.config.file"; //$NON-NLS-1$
  private static final String ADD_LOGGER = "Adding logging to package "; //$NON-NLS-1$
  private static final String REMOVE_LOGGER = "Removing logging of package "; //$NON-NLS-1$
  private static final String ADD_HANDLER = "Adding handler "; //$NON-NLS-1$
  private static final String REMOVE_HANDLER = "Removing handler "; //$NON-NLS-1$
  /**
   * Key of the space-separated list of handler class names that the root logger is given when the
   * configuration is read.
   */
  private static final String HANDLERS = "handlers"; //$NON-NLS-1$
  private static final String SUCCESS = " succeeded";
  private static final String FAIL = " failed!";

  /**
   * Shared by every instance; each public method calls initLogger when it is still null, so it
   * need not be set up beforehand.
   */
  public static Logger JLogger = null;


  public String refresh() {
    
    if (JLogger == null) {
      initLogger();
    }
    
    JLogger.entering(CLASS_NAME, "refresh()");

    try {
      // LogManager resets all loggers and re-reads its configuration file, so handlers and levels
      // set earlier through the immediate paths are dropped.
      LogManager.getLogManager().readConfiguration();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    JLogger.exiting(CLASS_NAME, "refresh()");
    return "refresh is done!";
  }

  /**
   * With immediate true, only the live logger's level changes and nothing is saved. Otherwise the
   * "pkg.level" entry is written to the file and applies after a refresh or restart.
   */
  public String addLogger(String pkg, String level, String config, boolean refresh,
          boolean immediate) {
    
    if (JLogger == null) {
      initLogger();
    }

    JLogger.entering(CLASS_NAME, "addLogger()");

    String rc = new String();

    if (immediate) {
      Logger l = Logger.getLogger(pkg);
      // Level.parse accepts names such as "FINE" or numbers such as "500"; an unknown name throws
      // IllegalArgumentException, which this method does not catch.
      l.setLevel(Level.parse(level));
      rc = ADD_LOGGER + pkg + SUCCESS;
    } else {
      Properties properties = new Properties();
      FileInputStream fin = null;
      FileOutputStream fon = null;
      try {
        String fileName;

        if (config == null) {
          fileName = System.getProperty(CONFIG_PROPERTY);
        } else {
          fileName = config;
        }

        fin = new FileInputStream(fileName);
        properties.load(fin);
        // A null level leaves the file's entries unchanged, because addProperty skips null values,
        // yet the file is still rewritten.
        properties = addProperty(properties, pkg + ".level", level); //$NON-NLS-1$
        fon = new FileOutputStream(fileName);
        // Truncates the file and writes the whole loaded map back, so the original comments and
        // key order are not kept.
        properties.store(fon, null);

        if (refresh) {
          refresh();
        }

        rc = ADD_LOGGER + pkg + SUCCESS;
      } catch (IOException e) {
        e.printStackTrace();
        rc = ADD_LOGGER + pkg + FAIL;
      } finally {
        try {
          if (fin != null) {
            fin.close();
          }
          if (fon != null) {
            fon.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    JLogger.exiting(CLASS_NAME, "addLogger()");

    return rc;
  }

  public String removeLogger(String pkg, String config, boolean refresh, boolean immediate) {

    if (JLogger == null) {
      initLogger();
    }

    JLogger.entering(CLASS_NAME, "removeLogger()");

    String rc = new String();

    // Live loggers cannot be removed through java.util.logging, so this mode is reported as a
    // failure.
    if (immediate) {
      JLogger.severe("Error: Cannot use -temp flag when removing loggers");
      rc = REMOVE_LOGGER + pkg + FAIL;
    } else {
      Properties properties = new Properties();
      FileInputStream fin = null;
      FileOutputStream fon = null;
      try {
        String fileName;

        if (config == null) {
          fileName = System.getProperty(CONFIG_PROPERTY);
        } else {
          fileName = config;
        }

        fin = new FileInputStream(fileName);
        properties.load(fin);

        Enumeration en = properties.propertyNames();
        for (; en.hasMoreElements();) {
          String keyname = (String) en.nextElement();
          // Any key that begins with pkg is removed. For example, pkg "com.a" removes
          // "com.a.level" and also "com.ab.level".
          if (keyname.startsWith(pkg)) {
            properties.remove(keyname);
          }
        }

        fon = new FileOutputStream(fileName);
        properties.store(fon, null);

        if (refresh) {
          refresh();
        }

        rc = REMOVE_LOGGER + pkg + SUCCESS;
      } catch (IOException e) {
        e.printStackTrace();
        rc = REMOVE_LOGGER + pkg + FAIL;
      } finally {
        try {
          if (fin != null) {
            fin.close();
          }
          if (fon != null) {
            fon.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

    JLogger.exiting(CLASS_NAME, "removeLogger()");
    return rc;
  }

  /**
   * In immediate mode the handler is built and attached to the root logger. Otherwise its settings
   * and its name in the "handlers" list are written to the file, and only arguments that are not
   * null are stored.
   */
  public String addHandler(String handler, String level, String formatter, String size,
          String count, String pattern, String append, String config, boolean refresh,
          boolean immediate) {

    if (JLogger == null) {
      initLogger();
    }

    JLogger.entering(CLASS_NAME, "addHandler()");

    String rc = new String();

    if (immediate) {
      Logger rootLogger = Logger.getLogger("");
      Class clz = null;
      Constructor c = null;
      Handler h = null;
      boolean isFileHandler = true;

      try {
        clz = Class.forName(handler);
      } catch (ClassNotFoundException e) {
        return ADD_HANDLER + handler + FAIL;
      }

      try {
        // The presence of a (String, int, int, boolean) constructor, the FileHandler signature,
        // decides which construction path is taken.
        c =
                clz.getDeclaredConstructor(new Class[] { String.class, int.class, int.class,
                        boolean.class });
      } catch (SecurityException e1) {
        return ADD_HANDLER + handler + FAIL;
      } catch (NoSuchMethodException e1) {
        isFileHandler = false;
      }

      // Defaults are filled in only on this path, so a handler built through its no-argument
      // constructor keeps null level and formatter unless the caller gave them.
      if (isFileHandler) {
        // defaults
        if (pattern == null) {
          pattern = "../../logs/tester-log-0.html"; //$NON-NLS-1$
        }
        if (size == null) {
          size = "100000"; //$NON-NLS-1$
        }
        if (count == null) {
          count = "100000"; //$NON-NLS-1$
        }
        if (append == null) {
          append = "false"; //$NON-NLS-1$
        }
        if (level == null) {
          level = "INFO"; //$NON-NLS-1$
        }
        if (formatter == null) {
          formatter = "com.ibm.rcp.core.internal.logger.boot.RCPFormatter"; //$NON-NLS-1$
        }

        // The order matches the constructor looked up above: pattern, size limit, file count and
        // append flag.
        Object[] parameters =
                new Object[] { pattern, new Integer(size), new Integer(count),
                        new Boolean(append) };

        try {
          h = (FileHandler) c.newInstance(parameters);
        } catch (Exception e) {
          e.printStackTrace();
          return ADD_HANDLER + handler + FAIL;
        }
      } else {
        try {
          h = (Handler) clz.newInstance();
        } catch (Exception e) {
          e.printStackTrace();
          return ADD_HANDLER + handler + FAIL;
        }
      }

      if (h != null) {
        if (level != null) {
          h.setLevel(Level.parse(level));
        }
        if (formatter != null) {
          try {
            // A formatter class that cannot be loaded or created is only printed, and the handler
            // is still added with its own formatter.
            h.setFormatter((Formatter) Class.forName(formatter).newInstance());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Handlers on the root logger receive records from every logger that passes records to its
        // parent.
        rootLogger.addHandler(h);

        rc = ADD_HANDLER + handler + SUCCESS;
      }
    } else {
      Properties properties = new Properties();
      FileInputStream fin = null;
      FileOutputStream fon = null;
      try {
        String fileName;

        if (config == null) {
          fileName = System.getProperty(CONFIG_PROPERTY);
        } else {
          fileName = config;
        }

        fin = new FileInputStream(fileName);
        properties.load(fin);

        // Keys take the form "<handler class>.<setting>", for example
        // "java.util.logging.FileHandler.level".
        properties = addProperty(properties, handler + ".level", level); //$NON-NLS-1$
        properties = addProperty(properties, handler + ".formatter", formatter); //$NON-NLS-1$
        properties = addProperty(properties, handler + ".size", size); //$NON-NLS-1$
        properties = addProperty(properties, handler + ".count", count); //$NON-NLS-1$
        properties = addProperty(properties, handler + ".pattern", pattern); //$NON-NLS-1$
        properties = addProperty(properties, handler + ".append", append); //$NON-NLS-1$

        String loggerHandlers = properties.getProperty(HANDLERS);
        if (loggerHandlers != null && !loggerHandlers.equals("")) { //$NON-NLS-1$
          // Adds the handler only when findHandler gives -1. For example, "a.H" with handler "b.F"
          // becomes "a.H b.F".
          int index = findHandler(loggerHandlers, handler);
          if (index < 0) { // not already there
            loggerHandlers = loggerHandlers + " " + handler;
          }
        } else {
          loggerHandlers = handler;
        }
        properties = addProperty(properties, HANDLERS, loggerHandlers);

        fon = new FileOutputStream(fileName);
        properties.store(fon, null);

        if (refresh) {
          refresh();
        }

        rc = ADD_HANDLER + handler + SUCCESS;
      } catch (IOException e) {
        e.printStackTrace();
        rc = ADD_HANDLER + handler + FAIL;
      } finally {
        try {
          if (fin != null) {
            fin.close();
          }
          if (fon != null) {
            fon.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

    JLogger.exiting(CLASS_NAME, "addHandler()");
    return rc;
  }

  /**
   * In immediate mode every root-logger handler whose class name equals the argument is detached.
   * Otherwise each file key that starts with that name is dropped, and the name is removed from
   * the "handlers" list.
   */
  public String removeHandler(String handler, String config, boolean refresh, boolean immediate) {

    if (JLogger == null) {
      initLogger();
    }

    JLogger.entering(CLASS_NAME, "removeHandler()");

    String rc = new String();

    if (immediate) {
      Logger logger = Logger.getLogger("");
      Handler[] handlers = logger.getHandlers();

      for (int i = 0; i < handlers.length; i++) {
        Handler h = handlers[i];
        String hName = h.getClass().getName();
        if (hName.equals(handler)) {
          logger.removeHandler(h);
        }
      }

      // Reports success even when no handler matched.
      rc = REMOVE_HANDLER + handler + SUCCESS;
    } else {
      Properties properties = new Properties();
      FileInputStream fin = null;
      FileOutputStream fon = null;
      try {
        String fileName;

        if (config == null) {
          fileName = System.getProperty(CONFIG_PROPERTY);
        } else {
          fileName = config;
        }

        fin = new FileInputStream(fileName);
        properties.load(fin);

        Enumeration en = properties.propertyNames();
        for (; en.hasMoreElements();) {
          String keyname = (String) en.nextElement();
          // Removes the handler's own settings such as "<handler>.level"; the "handlers" key
          // itself is kept unless it also starts with this name.
          if (keyname.startsWith(handler)) {
            properties.remove(keyname);
          }
        }

        String handlers = properties.getProperty(HANDLERS);
        int index = findHandler(handlers, handler);
        if (index >= 0) {
          int handlerLength = handler.length();
          int endIndex = index + handlerLength;
          // The match counts only when it is a whole entry: it must start the list or follow a
          // space, and end the list or be followed by a space.
          if (index == 0 || handlers.charAt(index - 1) == ' ') {
            if (endIndex >= handlers.length() || handlers.charAt(endIndex) == ' ') {
              String s = handlers.substring(0, index).trim();
              String s2 = handlers.substring(endIndex).trim();

              // Joins the text on either side of the match. For example, "a.H b.F" with handler
              // "a.H" gives index 0, endIndex 3, s "" and s2 "b.F", so the result is "b.F".
              handlers = (s + " " + s2).trim();
            }

            // got all the handlers ... write them out
            if (handlers.equals("")) {
              // An emptied list removes the key, so no blank "handlers" entry is stored.
              properties.remove(HANDLERS);
            } else {
              properties = addProperty(properties, HANDLERS, handlers);
            }
          }
        }

        fon = new FileOutputStream(fileName);
        properties.store(fon, null);

        if (refresh) {
          refresh();
        }

        rc = REMOVE_HANDLER + handler + SUCCESS;
      } catch (IOException e) {
        e.printStackTrace();
        rc = REMOVE_HANDLER + handler + FAIL;
      } finally {
        try {
          if (fin != null) {
            fin.close();
          }
          if (fon != null) {
            fon.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    JLogger.exiting(CLASS_NAME, "removeHandler()");
    return rc;
  }

  /**
   * Returns the same map it was given; passing a null value leaves any earlier value of the key in
   * place.
   */
  private Properties addProperty(Properties properties, String key, String value) {
    if (value != null) {
      properties.setProperty(key, value);
    }
    return properties;
  }

  /**
   * Plain substring search giving the first match position or -1; removeHandler checks the
   * surrounding spaces itself.
   */
  private int findHandler(String handlers, String handler) {
    String alteredHandlers = handlers + " ";
    return alteredHandlers.indexOf(handler);
  }

  
  /**
   * Uses the shared "com.ibm.lwi" logger; Logger.getLogger returns the same instance on each call
   * for a given name.
   */
  public void initLogger() {
    try {
       
      JLogger = Logger.getLogger("com.ibm.lwi");

    } catch (Exception ex) {
      System.err.println("Logger com.ibm.lwi could not be created because of exception");
      ex.toString();
    }
  }


}
