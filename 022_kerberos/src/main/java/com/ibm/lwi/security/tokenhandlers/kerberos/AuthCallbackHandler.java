package com.ibm.lwi.security.tokenhandlers.kerberos;

import com.ibm.lwi.security.SecurityUtils;

import java.io.IOException;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * AuthCallbackHandler supplies a preset name and password to
 * NameCallback and PasswordCallback requests.
 *
 */
public class AuthCallbackHandler implements CallbackHandler {
   public static final String _sccs_id = "@(#)14        1.3  src/lwi/security/com.ibm.lwi.security.tokenhandlers.kerberos/src/com/ibm/lwi/security/tokenhandlers/kerberos/AuthCallbackHandler.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:09:08";
   private static final String CLASS_NAME = AuthCallbackHandler.class.getName();
   private static final Logger logger = Logger.getLogger(AuthCallbackHandler.class.getPackage().getName());

   /**
    * Message key resolved through SecurityUtils.getMessage when an unsupported callback is
    * rejected.
    */
   private static final String UNSUPPORTED_CALLBACK_ERR = "ALR0020E_AuthCallbackHandler_UNSUPPORTED_CALLBACK_ERR";       
    // NameCallBack and PasswordCallback specific
	String name;
    /**
     * Held as a String, so each PasswordCallback receives a fresh char array copy; a null password
     * makes handle throw NullPointerException when a PasswordCallback arrives.
     */
    String password;

    /**
     * This is specific to the kerberos token processing setup.
     * @param name contains kerberos v5 name
     * @param pass contains kerberos v5 password
     */
   public AuthCallbackHandler(String name, String pass) {
      this.name = name;
      this.password = pass;
   }
 
   /**
    * Handle will go through the list of Callbacks callbacks one
    * at a time and process each item.
    * @param callbacks an array of one or more callbacks to process
    * @throws java.io.IOException
    * @throws javax.security.auth.callback.UnsupportedCallbackException 
    **/
   @Override
   public void handle(Callback[] callbacks) throws IOException, javax.security.auth.callback.UnsupportedCallbackException {
	   final String methodName = "handle";
	   // The array is concatenated directly, so the log shows its identity string rather than its
	   // contents.
	   logger.entering(CLASS_NAME, methodName, "callbacks " + callbacks);

	   // Callbacks are filled in order, and an unsupported one aborts the loop, so callbacks
	   // earlier in the array may already have been filled when the exception is thrown. An empty
	   // array simply does nothing, while a null array throws NullPointerException.
	   for(int i=0;i<callbacks.length;i++) {
		   Callback callBack = callbacks[i];
		   if(callBack instanceof NameCallback) {
			   NameCallback nameCallback = (NameCallback)callBack;
			   // Every NameCallback receives the same preset name, whatever prompt it carries.
			   nameCallback.setName(name);
		   }
		   else if(callBack instanceof PasswordCallback) {
			   PasswordCallback passwordCallback = (PasswordCallback)callBack;
			   passwordCallback.setPassword(password.toCharArray());
		   }
		   else {
			   // Call back is not supported by this implementation.
			   javax.security.auth.callback.UnsupportedCallbackException uce = new javax.security.auth.callback.UnsupportedCallbackException(callBack,  SecurityUtils.getMessage(UNSUPPORTED_CALLBACK_ERR));
			   // The throw is logged before it happens, so exiting is never logged on this path.
			   logger.throwing(CLASS_NAME, methodName, uce);
			   throw uce;
		   }
	   }
	   logger.exiting(CLASS_NAME, methodName);
   } 
}
