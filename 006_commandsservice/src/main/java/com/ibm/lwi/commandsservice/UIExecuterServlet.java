/*
 * Serves a small HTML console that sends commands to a named container through the tracker's
 * stream transmitter service and shows the reply. A GET request dispatches on its "method"
 * parameter. "get" wakes the cluster manager, and "put" dumps the database and the HA registry to
 * the log. "post" and "delete" build START or STOP commands from ContainerName and
 * ApplicationName. Any other request runs "command" against "container" when both are given, then
 * redraws the form. Services are fetched from the tracker on every request, because the tracker
 * sets each one to null when it is removed.
 */
package com.ibm.lwi.commandsservice;

import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.remotemessageservice.Message;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

// This servlet provides an interface, via the web, to send commands to the executer service.
public class UIExecuterServlet extends HttpServlet {
  final static Class<UIExecuterServlet> CLASS = UIExecuterServlet.class;
  final static String CLASS_NAME = CLASS.getName();
  final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

  public final static String PATH = "/MiniConsole/UIExecuter";

  private static final long serialVersionUID = 3539315351763319957L;

  private HaServiceTracker mServiceTrackerForMiniConsole;    
  /**
   * Filled on the first GET or START/STOP request. getLocalContainerName never returns null, so a
   * failure text such as "HaRegistryServiceNotFound" stays cached and the lookup is not retried.
   */
  private String mLocalContainerName = null;
  
  /**
   * The context argument is not kept; every service is reached through the tracker.
   */
  public UIExecuterServlet(BundleContext context,  HaServiceTracker serviceTrackerForMiniConsole) {
    mServiceTrackerForMiniConsole = serviceTrackerForMiniConsole;   
  }
  
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    ServletUtils.disableCache(response);
    if(mLocalContainerName == null)
      mLocalContainerName =  getLocalContainerName () ;
    // Lets plain GET links trigger the other verbs. Unrecognized or absent values fall through to
    // the command form.
    String method = request.getParameter("method");
    if(method != null) {
      if(method.equals("get")) {
        wakeUpPWG(request, response );
        return;
      }
      else if(method.equals("put")) {
        doPut(request, response);
        return;
      }
      else if(method.equals("post")) {
        doPost(request, response);
        return;
      }
      else if(method.equals("delete")) {
        doDelete(request, response);
        return;
      }
    }
    
    PrintWriter out = response.getWriter();    
  
    String cmd = null;
    String message = null;
    String containerName = request.getParameter("container");
    
    cmd = request.getParameter("command");
    if(cmd != null && containerName != null) {
      try {
        // The Message is built and discarded before sending. An exception from its constructor, or
        // from executeCommand, leads to the exception page and skips the form.
        new Message(cmd);

        message = executeCommand(containerName, cmd);
      } catch (Exception ex) {
        ServletUtils.makeExceptionHtmlPage(out, ex);
        if (LOGGER.isLoggable(Level.SEVERE))
          LOGGER.logp(Level.SEVERE, CLASS_NAME, "doGet", "exception", ex);
        return;
      }
    }   
    // Reached with a null message when "command" or "container" is missing, which draws the form
    // without a result line.
    makeUserInterfaceToExecuteCommand(out, message);
  } 
  

  private void wakeUpPWG(HttpServletRequest request, HttpServletResponse response) throws IOException {
    PrintWriter out = response.getWriter();
    request.getParameter("close");
    mServiceTrackerForMiniConsole.getClusterManagmentService().wakeupPWD();  
    // Printed only when wakeupPWD returns without throwing.
    out.println("Result: SUCCESS");
  }

  /**
   * Always returns display text: a not-found notice when the tracker holds no stream transmitter,
   * the transmitter's reply, or a failure text built from the exception's message. Exceptions from
   * the transmitter call are never propagated.
   */
  private String executeCommand(String containerName, String command) throws InterruptedException {
    String message = null;
    new Message(command);
    final String method = "executeCommand";

     StreamTransmitterService haStreamTransmitterService = mServiceTrackerForMiniConsole.getStreamTransmitterService(); 
     if(haStreamTransmitterService == null) {
        message = "Service " +  StreamTransmitterService.NAME + " Not Found";
        if(LOGGER.isLoggable(Level.SEVERE))
          LOGGER.logp(Level.SEVERE, CLASS_NAME, method, message);
        return message;
     }
    try {      
      message = haStreamTransmitterService.executeCommand(containerName, command);
    } catch (Exception ex) {
      message =  "StreamTransmitterService failed " + ex.getMessage();
      if(LOGGER.isLoggable(Level.SEVERE))
        LOGGER.logp(Level.SEVERE, CLASS_NAME, method,  message,  ex);
    }
    return message;

  }

  private void makeUserInterfaceToExecuteCommand(PrintWriter out, String message) {

    out.println("<html>");
    out.println("<head>");
    out.println("<title>UI Executer</title>");
    out.println("</head>");  
    out.println("<body>");  
    // Escaped because the text can carry replies from other containers or exception messages.
    if(message != null)
      out.println("Result: " + escapeHtml(message) + "<HR>");
    
  
    out.println("User Interface to execute command");
    out.println("<form action=\"" + PATH + "\" method=\"get\">");
    // The cached local container name pre-fills the container field, so the default target is this
    // instance.
    out.println("<BR>Container:  <input name=\"container\" value=\"" + escapeHtml(mLocalContainerName) + "\"/><BR><BR>");
    out.println("Command: <input name=\"command\" value=\"START|Router|1.0.0\" />");
    out.println("<p><input type=\"submit\" value=\"Send\"/></p><HR>");
    out.println("</form>");
    Date date = new java.util.Date();
    out.println("<p align=center>" + "Page generated on " + date);

    out.println("</body>");
    out.println("</html>");
    // Closing the writer ends the response, so nothing may be written after this call.
    out.close();  
  }
  
  
  /**
   * Replaces the five HTML-significant characters with entities, e.g. a<b & "c" becomes a&lt;b
   * &amp; &quot;c&quot;. Null becomes the literal text "null", so the page still renders.
   */
  private static String escapeHtml(String text) {
    if(text == null)
      return "null";
    StringBuilder sb = new StringBuilder(text.length());
    for(int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch(c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Never returns null: it returns the registry's answer, a fixed not-found text when the service
   * is absent, or that text plus the exception message when the lookup throws.
   */
  private String getLocalContainerName () {
    try {
      HaRegistryCacheService haRegistryService = mServiceTrackerForMiniConsole.getHaRegistryService();
      if(haRegistryService == null)
        return "HaRegistryServiceNotFound";
      else
        return haRegistryService.getLocalContainerName();
    } catch (Exception ex) {
      if(LOGGER.isLoggable(Level.SEVERE)) 
        LOGGER.logp(Level.SEVERE, CLASS_NAME, "getLocalContainerName", "Can not find HaRegistryService", ex);
      return("HaRegistryServiceNotFound " + ex.getMessage());            
    }
  }
  
  @Override
  protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {    
    doAction( req, resp, "STOP");
  }
  
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    doAction( req, resp, "START");
  }
  
  @Override
  protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    PrintWriter out = resp.getWriter();
    String message = "Cluster data written to log file";
    mServiceTrackerForMiniConsole.getDBService().dbDumpDataBase();
    mServiceTrackerForMiniConsole.getHaRegistryService().dumpHaRegistry();
    // The fixed message is shown only after both dump calls return; an exception from either one
    // skips the page.
    ServletUtils.makeResultPage(out, message);
  }
    
  /**
   * Sends "ACTION|application|version" to the named container and shows the reply on a result
   * page. An empty ContainerName passes the check and only a missing one is refused, while
   * ApplicationName must be present and non-empty.
   */
  private void doAction(HttpServletRequest request, HttpServletResponse response, String action) throws IOException {
    final String method = "doAction";
    PrintWriter out = response.getWriter();
    
    String containerName = request.getParameter("ContainerName");
    if(containerName == null) {    
      if(LOGGER.isLoggable(Level.SEVERE)) 
        LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Container Name parameters is missing");
      ServletUtils.makeResultPage(out, "Container Name parameters is missing");
      return;
    }
    String applicationName  = request.getParameter("ApplicationName"); 
    if(applicationName == null || applicationName.length() == 0) {
      if(LOGGER.isLoggable(Level.SEVERE)) 
        LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Application Name parameters is missing");
      ServletUtils.makeResultPage(out, "Application Name parameters is missing");
      return;
    }
    String command = null; 
    if(mLocalContainerName == null) {
      mLocalContainerName =  getLocalContainerName () ;
    }
    try {
  
      // A name with no pipe gets "|null" as its version field. For example, START with "Router"
      // gives "START|Router|null", while "Router|1.0.0" gives "START|Router|1.0.0".
      if(!applicationName.contains("|"))
        applicationName += "|null";
  
      command = action + "|" + applicationName;
      String message = executeCommand(containerName, command);
      ServletUtils.makeResultPage(out, message);
    } catch (InterruptedException ex1) {
      // command is already built when this is reached, so the log names the exact text that was
      // attempted.
      if(LOGGER.isLoggable(Level.SEVERE)) 
        LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not execute command: " + command, ex1);
      ServletUtils.makeExceptionHtmlPage(out, ex1); 
    } 
  }
  
}
