package com.ibm.lwi.deployment.services;

import com.ibm.security.jaas2lwi.IFailedLoginHandler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The implementation of IUserServices interface used for user
 * administration functions.
 *
 */
public class UserServicesImpl implements IUserServices
{
   private static final String KEY_HANDLER =
      "com.ibm.lwi.security.jaas.failedLoginHandler";
   private static final String KEY_NORMALIZE_USER =
      "com.ibm.lwi.security.jaas.failedLoginHandler.normalizeUsernameClass";
   private static final String MAP_KEY_NORMALIZE_USER =
      "failedLoginHandler.normalizeUsernameClass";
   private static final String KEY_HANDLER_DEBUG =
      "com.ibm.lwi.security.jaas.failedLoginHandler.debug";
   private static final String MAP_KEY_HANDLER_DEBUG = "debug";

   /*
    * ------------------------------------------------------------------
    * ResourceBundle for translatable text
    * ------------------------------------------------------------------
    */
   private static final String RESOURCE_BUNDLE = "com.ibm.lwi.deployment.services.deployment";
   private static ResourceBundle messages;

   private static final String ERR_CLASS_LOAD = "ALR0289E_CLASS_LOAD";
   private static final String ERR_SYSTEM_KEY_NOT_SET = "ALR0290E_SYSTEM_KEY_NOT_SET";
   private static final String ERR_INVALID_USERNAME = "ALR0291E_INVALID_USERNAME";

   private IFailedLoginHandler handler;

   public UserServicesImpl ()
   {
      // The handler is looked up once per instance, so a missing or unloadable handler class makes
      // construction itself throw; the null checks in the public methods only matter if that
      // lookup is ever changed to return null.
      handler = getHandler ();
   }


   /* (non-Javadoc)
    * @see com.ibm.lwi.deployment.services.IUserServices#lockUser(java.lang.String)
    */
   public void lockUser (String username)
   {
      // Null and empty names are rejected before the handler check, so a bad name reports ALR0291E
      // even when no handler is configured.
      if (! isValid (username))
      {
         throw new IllegalArgumentException (getMessage (ERR_INVALID_USERNAME));
      }

      if (handler == null)
      {
         throw new IllegalStateException (getMessage (ERR_SYSTEM_KEY_NOT_SET,
                                                      KEY_HANDLER));
      }

      handler.lockUser (username);
   }

   /* (non-Javadoc)
    * @see com.ibm.lwi.deployment.services.IUserServices#unlockUser(java.lang.String)
    */
   public void unlockUser (String username)
   {
      if (! isValid (username))
      {
         throw new IllegalArgumentException (getMessage (ERR_INVALID_USERNAME));
      }

      if (handler == null)
      {
         throw new IllegalStateException (getMessage (ERR_SYSTEM_KEY_NOT_SET,
                                                      KEY_HANDLER));
      }

      handler.unlockUser (username);
   }

   /* (non-Javadoc)
    * @see com.ibm.lwi.deployment.services.IUserServices#resetFailedCount(java.lang.String)
    */
   public void resetFailedCount (String username)
   {
      if (! isValid (username))
      {
         throw new IllegalArgumentException (getMessage (ERR_INVALID_USERNAME));
      }

      if (handler == null)
      {
         throw new IllegalStateException (getMessage (ERR_SYSTEM_KEY_NOT_SET,
                                                      KEY_HANDLER));
      }

      handler.resetFailedCount (username);
   }

   /* (non-Javadoc)
    * @see com.ibm.lwi.deployment.services.IUserServices#getLockedUsers()
    */
   public String[] getLockedUsers ()
   {
      if (handler == null)
      {
         throw new IllegalStateException (getMessage (ERR_SYSTEM_KEY_NOT_SET,
                                                      KEY_HANDLER));
      }

      return handler.getLockedUsers ();
   }

   /**
    * Utility function to lookup the appropiate IFailedLoginHandler
    * implementation.
    *
    * Instantiates an instance of the handler implementation class and
    * calls its init () method passing the optional properties
    *
    * @throws IllegalStateException if the handler system property is not set
    * @throws IllegalArgumentException if the named class can not be loaded
    * @throws ClassCastException if the object is not of type IFailedLoginHandler
    *
    * @return an instance of an implemenation of the IFailedLoginHandler interface
    */
   private static IFailedLoginHandler getHandler ()
   {
      // Get the name of the handler class that should implement the
      // IFailedLoginHandler interface
      String handlerClass = System.getProperty (KEY_HANDLER);
      if (handlerClass == null)
      {
         throw new IllegalStateException (getMessage (ERR_SYSTEM_KEY_NOT_SET,
                                                      KEY_HANDLER));
      }

      IFailedLoginHandler handler = null;
      try
      {
         handler = (IFailedLoginHandler)getClassInstance (handlerClass);
         // Holds at most the two optional entries below; a key is present only when its system
         // property is set, so the handler sees an absent key rather than a null value.
         Map options = new HashMap (2);

         // Optional property naming the class used to normalize user
         // names. If this property is not set, the key is left out of
         // the options passed to the init () call.
         String normalizeUsernameClass = System.getProperty (KEY_NORMALIZE_USER);
         if (normalizeUsernameClass != null)
         {
            options.put (MAP_KEY_NORMALIZE_USER, normalizeUsernameClass);
         }

         // Optional debug property for the handler. If this property is
         // not set, the key is left out of the options passed to the
         // init () call.
         String handlerDebug = System.getProperty (KEY_HANDLER_DEBUG);
         if (handlerDebug != null)
         {
            options.put (MAP_KEY_HANDLER_DEBUG, handlerDebug);
         }

         // init runs after both options are collected, so the handler is configured exactly once
         // before any lock or unlock call reaches it.
         handler.init (options);
      }
      catch (ClassCastException e)
      {
         // Rethrown before the generic catch below, so a class that loads but does not implement
         // IFailedLoginHandler surfaces as ClassCastException rather than being reported as a
         // class load failure.
         throw e;
      }
      catch (Exception e)
      {
         // Any other failure, including an exception thrown by the handler's init (), is reported
         // with the class load message and the class name as its argument.
         throw new IllegalArgumentException (getMessage (ERR_CLASS_LOAD,
                                                         handlerClass));
      }

      return (handler);
   }

   /**
    * Utility function that attempts to return an instance of the
    * named class.
    *
    * @param className - the name of the class to instantiate
    *
    * @throws ClassNotFoundException if the named class is not on the classpath
    * @throws IllegalAccessException if the class is not visible to the caller
    * @throws InstantiationException if the class can not be contructed
    *
    * @return an instance of the specified class
    */
   private static Object getClassInstance (String className)
         throws ClassNotFoundException,
                IllegalAccessException,
                InstantiationException
   {
      Class c = Class.forName (className);
      return (c.newInstance ());
   }

   /**
    * This method gets the message corresponding to the key.
    *
    * @param msgID - the key identifying the message
    * @return returns the message, or msgID if it can not be found.
    */
   private static String getMessage (String msgID)
   {
      String message = null;

      try
      {
         // The bundle is loaded lazily and cached in a static field without synchronization;
         // concurrent first calls may each load it, which only repeats the lookup.
         if (messages == null)
         {
            messages = ResourceBundle.getBundle (RESOURCE_BUNDLE);
         }

         message = messages.getString (msgID);
      }
      catch (Throwable t)
      {
      }
      // A missing bundle or key leaves message null, so the caller gets the raw key such as
      // ALR0291E_INVALID_USERNAME instead of an exception.
      if (message == null)
      {
         // Fall back to the msgID, so that at least the developers
         // will see a meaningful error message.
         return (msgID);
      }

      return (message);
   }

   /**
    * This method returns the formatted message corresponding to the key.
    * It simply obtains the message and then performs the MessageFormat.format
    * on the message with the passed in argument.
    *
    * @param msgID - the key identifying the message to format
    * @param arg1 - the arg used with the java.text.MessageFormat.format() method
    *
    * @return returns the properly formatted message.
    */
   private static String getMessage (String msgID, Object arg1)
   {
      // If the key is missing, the key itself is used as the pattern; it has no {0} placeholder,
      // so the argument is dropped from the text.
      return MessageFormat.format (getMessage(msgID), arg1);
   }

   /**
    * Utility function to validate a string.
    * @param str - the string to check
    * @return true if the string is not null and not empty
    */
   private static boolean isValid (String str)
   {
      // Only null and length zero are rejected; a name of only spaces passes.
      return (str != null && str.length () > 0);
   }
}
