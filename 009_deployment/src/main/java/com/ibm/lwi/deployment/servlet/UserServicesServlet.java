package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.IUserServices;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

/**
 * The UserServicesServlet provides a server side interface to run
 * Light Weight Infrastructure administration commands.
 * Supported commands include:
 *    -lock <username>  locks a user
 *    -unlock <username>  unlocks a user
 *    -reset <username>  resets the number of failed login attempts for a user
 *    -listLocked  returns a list of all locked users
 *
 * If successful, the (translated) 'SUCCESS' message will be returned.
 * If the user name is rejected, a string containing "ALR0291E" (translated)
 * will be returned.
 *
 *
 */
public class UserServicesServlet extends HttpServlet
{
   private static final long serialVersionUID = 1020226075326872037L;

   /*
    * defines for the position of supported commands in the array
    * of Strings defined by 'supportedOptions'
    */
   public static final int INVALID_INDEX = -1;
   public static final int INDEX_LOCK = 0;
   public static final int INDEX_UNLOCK = 1;
   public static final int INDEX_RESET = 2;
   public static final int INDEX_LIST = 3;

   /**
    * The order must match the INDEX_ constants, because getOption returns the array position and
    * doGet switches on it.
    */
   private final static String [] supportedOptions =
   {
      "-lock",
      "-unlock",
      "-reset",
      "-listLocked"
   };

   /*
    * ------------------------------------------------------------------
    * ResourceBundle for translatable text
    * ------------------------------------------------------------------
    */
   private static final String MSG_SUCCESS = "SUCCESS";
   private static final String MSG_INVALID_USERNAME = "ALR0291E_INVALID_USERNAME";
   private static final String RESOURCE_BUNDLE = "com.ibm.lwi.deployment.services.deployment";
   private static ResourceBundle messages;

   public void doGet (HttpServletRequest request,
                      HttpServletResponse response) throws ServletException, IOException
   {
      //
      //  Enforce the admin auth pattern check
      //
      if (!BundleServicesServlet.requestIsAuthenticated(request, response, true))
         return;

      // Get the command
      String command = request.getParameter ("type");

      // Get the command index
      int actionIndex = getOption (command);

      // Get the user if present
      String user = request.getParameter ("user");

      // If the command is invalid send back an HTTP 400 error
      // Also, if the command is not -listLocked and no user name is present then
      // send back a 400
      if (actionIndex == INVALID_INDEX || (actionIndex != INDEX_LIST && user == null) )
      {
         // 400 - BAD REQUEST
         response.sendError (HttpServletResponse.SC_BAD_REQUEST);
         return;
      }

      BundleContext bc = LWIDeploymentActivator.getBundleContext ();
      IUserServices service = (IUserServices)
            bc.getService (bc.getServiceReference (IUserServices.class.getName()));

      StringBuffer buf = new StringBuffer ();

      try
      {
         // No default case is needed because the check above lets through only the four valid
         // indexes.
         switch (actionIndex)
         {
            case INDEX_LOCK:
               service.lockUser (user);
               break;

            case INDEX_UNLOCK:
               service.unlockUser (user);
               break;

            case INDEX_RESET:
               service.resetFailedCount (user);
               break;

            case INDEX_LIST:
               String CR = System.getProperty ("line.separator");
               String [] users = service.getLockedUsers();
               // A null result from the service is treated as no locked users.
               int nLim = (users != null) ? users.length : 0;
               for (int nInd = 0; nInd < nLim; nInd++)
               {
                  buf.append (users[nInd]);
                  // Each user is followed by the platform line separator, so the SUCCESS text
                  // comes on its own line after the list.
                  buf.append (CR);
               }
               break;
         }

         // Reached only if the action did not throw, so a reply contains SUCCESS or the
         // invalid-name message, never both.
         buf.append (getMessage (MSG_SUCCESS));
      }
      catch (IllegalArgumentException x)
      {
         buf.append (getMessage (MSG_INVALID_USERNAME));
      }

      String output = buf.toString ();

      PrintWriter out = response.getWriter ();
      try
      {
         out.write(output);
         out.flush();
         out.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void doPost (HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException
   {
      doGet (request, response);
   }

   /**
    * Utility function to match the passed in parameter with
    * an entry in the supportedOptions[] array
    * @param param - the command to match
    * @return - the index within the supportedOptions[] array or INVALID_INDEX
    * if the parameter does not match one of the supported options.
    */
   public static int getOption(String param)
   {
      int res = INVALID_INDEX;
      if (param == null)
         return res;

      for (int nInd = 0; nInd < supportedOptions.length; nInd++)
         if (param.equalsIgnoreCase(supportedOptions[nInd])) {
             res = nInd;
           break;
       }

      return res;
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
         if (messages == null)
         {
            messages = ResourceBundle.getBundle (RESOURCE_BUNDLE);
         }

         message = messages.getString (msgID);
      }
      catch (Throwable t)
      {
      }
      if (message == null)
      {
         // Fall back to the msgID, so that at least the developers
         // will see a meaningful error message.
         return (msgID);
      }

      return (message);
   }
}
