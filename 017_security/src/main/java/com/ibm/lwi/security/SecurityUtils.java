package com.ibm.lwi.security;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class SecurityUtils
{
   public static final String _sccs_id = "@(#)50        1.4  src/lwi/security/com.ibm.lwi.security.crl/src/com/ibm/lwi/security/SecurityUtils.java, lwi, 53lwi811 10/10/13 16:14:26";

   // NLS support
   private static ResourceBundle _messages = null;

   /**
    * Looks up a message in the message bundle.
    * 
    * @param aKey The message key
    * @return Returns the message, or the key itself if no message is found
    */
   public static String getMessage(String aKey)
   {
      // Returns the key itself when the bundle or the key is missing, so callers always get
      // non-null text for a non-null key.
      String result = null;
      try
      {
         // The bundle is loaded lazily once; if loading fails it stays null and is retried on the
         // next call.
         if (null == _messages)
         {
            _messages = ResourceBundle.getBundle("com.ibm.lwi.security.service.crl.CRLBundle");
         }
         result = _messages.getString(aKey);
      }
      catch (Throwable t)
      {}

      if(result == null)
         return aKey;
      else
      return result;
   }

   /**
    * Formats a message string using the passed parameters
    * 
    * @param key The message key
    * @param param An object to include in the message as a parameter
    * @return Returns the formatted message string.
    */
   public static String getMessage(String key, Object param)
   {
      Object[] params = new Object[1];
      params[0] = param;
      // The lookup returns the raw key when no message exists, so a key without braces formats to
      // itself unchanged.
      return MessageFormat.format(getMessage(key), params);
   }

   /**
    * Formats a message string using the passed parameters
    * 
    * @param key The message key
    * @param param1 An object to include in the message as a parameter
    * @param param2 An object to include in the message as a parameter
    * @return Returns the formatted message string.
    */
   public static String getMessage(String key, Object param1, Object param2)
   {
      // Parameters fill placeholders {0} and {1} in order; MessageFormat treats single quotes in
      // the message as escapes.
      Object[] params = new Object[2];
      params[0] = param1;
      params[1] = param2;
      return MessageFormat.format(getMessage(key), params);
   }
}
