/*
 * Exposes HA cluster administration over HTTP. Each GET or POST is authenticated, its type
 * parameter picks a cluster, container or bundle command handler, and its action parameter picks
 * one of that handler's actions. The other request parameters are flattened into a command-line
 * style argument array that the action validates. The HaService is then looked up through an OSGi
 * service tracker using the bundle context kept by Activator, and handleCluster, handleContainer
 * or handleBundle maps the action onto Cluster calls. The response body is one message looked up
 * from the resource bundle, or the message ID itself when no text is found.
 */
package com.ibm.lwi.ha.cli.servlet;

import com.ibm.lwi.deployment.servlet.BundleServicesServlet;
import com.ibm.lwi.ha.cli.HACmdHandlerBundle;
import com.ibm.lwi.ha.cli.HACmdHandlerCluster;
import com.ibm.lwi.ha.cli.HACmdHandlerContainer;
import com.ibm.lwi.ha.haservice.Cluster;
import com.ibm.lwi.ha.haservice.HaService;
import com.ibm.lwi.ha.haservice.config.BundleProperties;
import com.ibm.lwi.ha.haservice.config.ClusterProperties;
import com.ibm.lwi.ha.haservice.config.ContainerProperties;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleAlreadyRunning;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleAlreadyStoppedException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleDoesNotExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleIsNotInstalledOnTargetContainerException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceContainerDoesNotExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceContainersRunningException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceIlligalPropertyException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceNullParameterException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceSystemException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceUnImplementedException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceUnavailableException;
import com.ibm.lwi.utils.cli.CmdHandler;
import com.ibm.lwi.utils.cli.IAction;
import com.ibm.lwi.utils.cli.ICmdHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * The HAServicesServlet performs High Availability operations on the cluster, its containers and bundles
 * through the HaService, as selected by the request's type and action parameters.
 * 
 */
public class HAServicesServlet extends HttpServlet {

    private static final long serialVersionUID = 4165021405873177328L;
    private static final String CLASS_NAME = HAServicesServlet.class.getName();
    /**
     * Named after the package rather than the class, so every class in the package that asks for
     * this name shares it.
     */
    public static Logger logger = Logger.getLogger(HAServicesServlet.class
            .getPackage().getName());

    /**
     * Type codes returned by getType; codes 0 to 2 are the indexes of the matching names in
     * supportedType, so the two must stay in the same order.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_CLUSTER = 0;
    public static final int TYPE_CONTAINER = 1;
    public static final int TYPE_BUNDLE = 2;

    private static final String[] supportedType = { "cluster", "container",
            "bundle" };

    /**
     * System property read by handleCluster for the wait passed to the cluster stop calls;
     * DEFAULT_STOP_TIMEOUT applies when the property is unset or does not parse as a long.
     */
    private static final String STR_STOP_TIMEOUT = "com.ibm.lwi.ha.cluster.stop.timeout";
    private static final long DEFAULT_STOP_TIMEOUT = 5000;

    /**
     * Message IDs used as keys in the resource bundle; getMessage returns the ID itself when no
     * text is found, so a client may receive these raw strings.
     */
    private static final String MSG_SUCCESS = "SUCCESS";
    private static final String ERR_NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    private static final String ERR_SERVICE_GET = "ALR1500E_GET_SERVICE";
    private static final String ERR_MISSING_REQ_PARAM = "ALR1501E_REQ_PARAM_MISSING";
    private static final String ERR_UNSUPPORTED_TYPE = "ALR1502E_UNSUPPORTED_TYPE";
    private static final String ERR_UNSUPPORTED_ACTION = "ALR1503E_UNSUPPORTED_ACTION";
    private static final String ERR_AUTH_FAILED = "ALR1504E_AUTHENTICATION_FAILED";
    private static final String ERR_CLUSTER_GET = "ALR1505E_GET_CLUSTER";
    private static final String ERR_ILLEGAL_PROPERTY = "ALR1506E_ILLEGAL_PROPERTY";
    private static final String ERR_NULL_PARAM = "ALR1507E_NULL_PARAM";
    private static final String ERR_SERVICE_UNAVALABLE = "ALR1508E_SERVICE_UNAVALABLE";
    private static final String ERR_CONTAINERS_RUNNING = "ALR1509E_CONTAINERS_RUNNING";
    private static final String ERR_SYSTEM = "ALR1510E_SYSTEM";
    private static final String ERR_CONTAINER_NOT_EXIST = "ALR1511E_CONTAINER_NOT_EXIST";
    private static final String ERR_BUNDLE_EXIST = "ALR1512E_BUNDLE_EXIST";
    private static final String ERR_BUNDLE_NOT_EXIST = "ALR1513E_BUNDLE_NOT_EXIST";
    private static final String ERR_BUNDLE_NOT_INSTALLED = "ALR1514E_BUNDLE_NOT_INSTALLED";
    private static final String ERR_BUNDLE_ALREADY_RUNNING = "ALR1515E_BUNDLE_ALREADY_RUNNING";
    private static final String ERR_BUNDLE_ALREADY_STOPPED = "ALR1516E_BUNDLE_ALREADY_STOPPED";

    /**
     * Base name of the resource bundle that holds the message texts.
     */
    private static final String RESOURCE_BUNDLE = "com.ibm.lwi.ha.cli.servlet.nls.Messages";
    private static ResourceBundle messages;

    /**
     * doPost also delegates here. Early failures (authentication, missing or unknown parameters,
     * failed validation) print one message line and return before the service is looked up; after
     * that the outcome is collected in a buffer and written once at the end.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        logger.entering(CLASS_NAME, "doGet", "type = "
                + request.getParameter("type") + "; action = "
                + request.getParameter("action"));

        // No parameter is read before this check; on a false result only the authentication error
        // is printed.
        if (!BundleServicesServlet.requestIsAuthenticated(request, response,
                true)) {
            logger.severe("requestIsAuthenticated returned false");
            response.getWriter().println(
                    getMessage(HAServicesServlet.ERR_AUTH_FAILED));
            return;
        }

        String strType = request.getParameter("type");
        String actionName = request.getParameter("action");

        // Both parameters are required; the log names only one of them, checking type first.
        if (strType == null || actionName == null) {
            logger.severe("Missing required parameter. "
                    + (strType == null ? "Type is not specified."
                            : "Action is not specified."));
            response.getWriter().println(
                    getMessage(HAServicesServlet.ERR_MISSING_REQ_PARAM));
            return;
        }

        // getType ignores case and gives TYPE_INVALID for unknown names, which matches no case, so
        // handler and actions stay null.
        int type = getType(strType);
        Object handler = null;
        switch (type) {
        case TYPE_CLUSTER:
            handler = new HACmdHandlerCluster();
            break;
        case TYPE_CONTAINER:
            handler = new HACmdHandlerContainer();
            break;
        case TYPE_BUNDLE:
            handler = new HACmdHandlerBundle();
            break;
        }
        IAction[] actions = null;
        // The handler is declared as Object and cast to ICmdHandler to obtain its action table.
        if (handler != null) {
            actions = ((ICmdHandler) handler).getActions();
        }

        // Covers both an unknown type and a handler that offers no actions.
        if (type == TYPE_INVALID || actions == null) {
            logger.severe("Unsupported type specified");
            response.getWriter().println(
                    getMessage(HAServicesServlet.ERR_UNSUPPORTED_TYPE));
            return;
        }

        // CmdHandler matches the action parameter against the handler's action table; no match
        // means the action is not supported for this type.
        IAction action = CmdHandler.getAction(actions, actionName);
        if (action == null) {
            logger.severe("Unsupported action specified");
            response.getWriter().println(
                    getMessage(HAServicesServlet.ERR_UNSUPPORTED_ACTION));
            return;
        }

        // actionVal is read only for actions that take a value; for other actions it is ignored
        // even if sent.
        String actionValue = action.hasValue() ? request
                .getParameter("actionVal") : null;
        if (action.hasValue() && actionValue == null) {
            logger.severe("Missing required parameter. Action value is not specified.");
            response.getWriter().println(
                    getMessage(HAServicesServlet.ERR_MISSING_REQ_PARAM));
            return;
        }

        // Builds the argument array: the action name, its value if it has one, then each other
        // parameter as a name and value pair. For example action=-start, actionVal=c1 and
        // -version=1.0 give -start, c1, -version, 1.0, with the extra pairs in the order
        // getParameterNames yields them.
        ArrayList<String> lstArgs = new ArrayList<String>();
        lstArgs.add(actionName);
        if (action.hasValue() && actionValue != null)
            lstArgs.add(actionValue);

        /* Add other parameters to list */
        Enumeration keys = request.getParameterNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("request parameterNames: key = " + key);
            }
            // type, action and actionVal are already placed, and the admin authentication
            // parameter is kept out of the arguments so it never reaches the action.
            if (!key.equals("type") && !key.equals("action")
                    && !key.equals("actionVal")
                    && !key.equals(BundleServicesServlet.ADMIN_AUTH_PROPERTY)) {
                String val = request.getParameter(key);
                // getParameter returns only the first value, so a repeated parameter contributes a
                // single pair.
                if (null != val) {
                    lstArgs.add(key);
                    lstArgs.add(val);
                }
            }
        }

        String[] args = new String[lstArgs.size()];
        lstArgs.toArray(args);

        // The joined string is built only when FINE is enabled, so the concatenation costs nothing
        // otherwise.
        if (logger.isLoggable(Level.FINE)) {
            String str = "Validating: ";
            for (String arg : args) {
                str += arg;
                str += ", ";
            }
            logger.fine(str);
        }
        // A false result is reported with the missing-parameter message, since no separate
        // validation error exists in the message table.
        if (!action.validate(args)) {
            logger.severe("Missing required parameter. Action validation failed.");
            response.getWriter().println(
                    getMessage(HAServicesServlet.ERR_MISSING_REQ_PARAM));
            return;
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Processing action: " + action.toString());
        }

        // Depends on Activator.start having run; before that the static context is null.
        BundleContext bc = com.ibm.lwi.ha.cli.servlet.Activator
                .getBundleContext();
        // A new tracker is opened for each request and closed once the action has been handled.
        ServiceTracker tracker = new ServiceTracker(bc, HaService.NAME, null);
        tracker.open();
        HaService service = null;
        try {
            // Waits at most 1000 ms for the service; a timeout, an interruption or an object that
            // is not a HaService all leave service null and lead to the get-service error.
            long timeout = 1000;
            service = (HaService) tracker.waitForService(timeout);
        } catch (ClassCastException e) {
            // do nothing
        } catch (InterruptedException e) {
            // do nothing
        }
        StringBuffer buf = new StringBuffer();
        if (service == null) {
            logger.severe("Error getting service: " + HaService.NAME);
            // The ERR_SERVICE_GET text is used as a MessageFormat pattern, with the service name
            // filling {0}.
            buf.append(getMessage(HAServicesServlet.ERR_SERVICE_GET,
                    HaService.NAME));
        } else {
            Cluster cluster = service.getCluster();
            if (cluster == null) {
                logger.severe("Error getting cluster");
                buf.append(getMessage(HAServicesServlet.ERR_CLUSTER_GET));
            } else {
                // success becomes true only if the handler returns normally; each catch below
                // appends its own error and leaves it false, so every handled outcome adds exactly
                // one message.
                boolean success = false;
                try {
                    // type is already known here to be one of the three valid codes.
                    switch (type) {
                    case TYPE_CLUSTER:
                        handleCluster(cluster, action);
                        break;
                    case TYPE_CONTAINER:
                        handleContainer(cluster, action);
                        break;
                    case TYPE_BUNDLE:
                        handleBundle(cluster, action);
                        break;
                    }
                    success = true;
                } catch (HaServiceUnImplementedException uie) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Not implemented yet", uie);
                    buf.append(getMessage(HAServicesServlet.ERR_NOT_IMPLEMENTED));
                } catch (HaServiceIlligalPropertyException pve) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Illegal property", pve);
                    buf.append(getMessage(HAServicesServlet.ERR_ILLEGAL_PROPERTY));
                } catch (HaServiceNullParameterException npe) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Null parameter", npe);
                    buf.append(getMessage(HAServicesServlet.ERR_NULL_PARAM));
                } catch (HaServiceUnavailableException uae) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Service unavalable", uae);
                    buf.append(getMessage(HAServicesServlet.ERR_SERVICE_UNAVALABLE));
                } catch (HaServiceContainersRunningException cre) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Some containers are still running", cre);
                    buf.append(getMessage(HAServicesServlet.ERR_CONTAINERS_RUNNING));
                } catch (HaServiceSystemException se) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "System error", se);
                    buf.append(getMessage(HAServicesServlet.ERR_SYSTEM));
                } catch (HaServiceContainerDoesNotExistException cnee) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Container doesn't exist", cnee);
                    buf.append(getMessage(HAServicesServlet.ERR_CONTAINER_NOT_EXIST));
                } catch (HaServiceBundleExistException bee) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Bundle already exist", bee);
                    buf.append(getMessage(HAServicesServlet.ERR_BUNDLE_EXIST));
                } catch (HaServiceBundleDoesNotExistException bnee) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Bundle doesn't exist", bnee);
                    buf.append(getMessage(HAServicesServlet.ERR_BUNDLE_NOT_EXIST));
                } catch (HaServiceBundleIsNotInstalledOnTargetContainerException nie) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Bundle is not installed on target container", nie);
                    buf.append(getMessage(HAServicesServlet.ERR_BUNDLE_NOT_INSTALLED));
                } catch (HaServiceBundleAlreadyRunning bare) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Bundle already running", bare);
                    buf.append(getMessage(HAServicesServlet.ERR_BUNDLE_ALREADY_RUNNING));
                } catch (HaServiceBundleAlreadyStoppedException base) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                            "Bundle already stopped", base);
                    buf.append(getMessage(HAServicesServlet.ERR_BUNDLE_ALREADY_STOPPED));
                }
                if (success)
                    buf.append(getMessage(HAServicesServlet.MSG_SUCCESS));
            }
        }
        // Closing stops the tracker; the handler has finished with the service by this point.
        tracker.close();
        String str = buf.toString();
        // Unlike the early error paths, the buffered message is written without a line terminator
        // and the writer is closed; any failure while writing is only logged.
        PrintWriter out = response.getWriter();
        try {
            out.write(str);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.logp(Level.SEVERE, CLASS_NAME, "doGet",
                    "Error while writing to response.getWriter()", e);
        }
        logger.exiting(CLASS_NAME, "doGet");
    }

    /**
     * POST requests get exactly the same handling as GET, since parameters are read the same way
     * through getParameter.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        logger.entering(CLASS_NAME, "doPost");
        doGet(request, response);
        logger.exiting(CLASS_NAME, "doPost");
    }

    /**
     * Compares the name against supportedType ignoring case and returns the index of the match:
     * "cluster" gives 0, "Container" gives 1, and null or "node" gives -1.
     */
    public static int getType(String param) {
        int res = -1;
        if (param != null) {
            for (int nInd = 0; nInd < supportedType.length; nInd++) {
                if (param.equalsIgnoreCase(supportedType[nInd])) {
                    res = nInd;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Compares the action with each cluster option in turn; an action that matches none returns
     * without calling the cluster.
     */
    private void handleCluster(Cluster cluster, IAction action)
            throws HaServiceUnImplementedException,
            HaServiceIlligalPropertyException, HaServiceNullParameterException,
            HaServiceUnavailableException, HaServiceContainersRunningException {
        logger.entering(CLASS_NAME, "handleCluster", action);
        if (action.equals("-setProperties")) {
            // CmdHandler parses the action value into Properties, which are wrapped in
            // ClusterProperties.
            Properties p = CmdHandler.stringToProperties(action.getValue());
            cluster.setClusterProperties(new ClusterProperties(p));
        } else if (action.equals("-clean")
                || action.equals("-shutdown")) {
            // The wait falls back to 5000 when the property is unset or does not parse: "10000"
            // gives 10000, while "abc" throws NumberFormatException and keeps 5000.
            String strTimeToWait = System.getProperty(STR_STOP_TIMEOUT, "5000");
            long timeToWait = DEFAULT_STOP_TIMEOUT;
            try {
                timeToWait = Long.parseLong(strTimeToWait);
            } catch (NumberFormatException nfe) {
            }
            // -clean and -shutdown share the same wait and differ only in which Cluster stop
            // method they call.
            if (action.equals("-clean"))
                cluster.clearAndStopCluster(timeToWait);
            else
                cluster.stopCluster(timeToWait);
        } else if (action.equals("-dump")) {
            cluster.dumpClusterData();
        } else if (action.equals("-wake")) {
            cluster.wakeUpPolicyWatchDog();
        }
        logger.exiting(CLASS_NAME, "handleCluster");
    }

    /**
     * For every container option the action value is taken as the container name; an option that
     * matches none does nothing.
     */
    private void handleContainer(Cluster cluster, IAction action)
            throws HaServiceIlligalPropertyException,
            HaServiceNullParameterException, HaServiceSystemException,
            HaServiceContainerDoesNotExistException {
        logger.entering(CLASS_NAME, "handleContainer", action);
        String containerName = action.getValue();
        Properties p;
        if (action.equals("-setProperties")) {
            // -setProperties also needs the -propertiesFile argument, whose value CmdHandler
            // parses into Properties.
            p = CmdHandler
                    .stringToProperties(action
                            .getRequiredValue("-propertiesFile"));
            cluster.setContainerProperties(containerName,
                    new ContainerProperties(p));
        } else if (action.equals("-delete")) {
            cluster.removeContainer(containerName);
        } else if (action.equals("-start")) {
            cluster.startContainer(containerName);
        } else if (action.equals("-stop")) {
            cluster.stopContainer(containerName);
        }
        logger.exiting(CLASS_NAME, "handleContainer");
    }

    private void handleBundle(Cluster cluster, IAction action)
            throws HaServiceIlligalPropertyException,
            HaServiceNullParameterException, HaServiceSystemException,
            HaServiceContainerDoesNotExistException,
            HaServiceBundleExistException,
            HaServiceBundleDoesNotExistException,
            HaServiceBundleIsNotInstalledOnTargetContainerException,
            HaServiceBundleAlreadyRunning,
            HaServiceBundleAlreadyStoppedException {
        logger.entering(CLASS_NAME, "handleBundle", action);
        // The action value names the bundle, and -version is read before branching, so every
        // bundle option reads a version.
        String bundleName = action.getValue();
        String bundleVersion = action
                .getRequiredValue("-version");
        Properties p;
        if (action.equals("-add")) {
            p = CmdHandler
                    .stringToProperties(action
                            .getRequiredValue("-propertiesFile"));
            cluster.addBundle(bundleName, bundleVersion,
                    new BundleProperties(p));
        } else if (action.equals("-setProperties")) {
            p = CmdHandler
                    .stringToProperties(action
                            .getRequiredValue("-propertiesFile"));
            cluster.setBundleProperties(bundleName, bundleVersion,
                    new BundleProperties(p));
        } else if (action.equals("-delete")) {
            cluster.removeBundle(bundleName, bundleVersion);
        } else if (action.equals("-start")) {
            // Starting and stopping a bundle also name the target container through
            // -containerName.
            String containerName = action
                    .getRequiredValue("-containerName");
            cluster.startBundle(containerName, bundleName, bundleVersion);
        } else if (action.equals("-stop")) {
            String containerName = action
                    .getRequiredValue("-containerName");
            cluster.stopBundle(containerName, bundleName, bundleVersion);
        }
        logger.exiting(CLASS_NAME, "handleBundle");
    }

    /**
     * Passes the static messages field as the bundle; when it is null, the three-argument overload
     * loads the bundle by name.
     */
    private static String getMessage(String msgID) {
        return getMessage(msgID, messages, RESOURCE_BUNDLE);
    }

    private static String getMessage(String msgID, String param1) {
        // The looked-up text serves as a MessageFormat pattern in which param1 fills {0};
        // MessageFormat treats single quotes in the text as quoting.
        java.text.MessageFormat form = new java.text.MessageFormat(
                getMessage(msgID));
        Object[] margs = { param1 };
        String res = form.format(margs);
        return res;
    }

    private static String getMessage(String msgID, ResourceBundle resource,
            String resourceName) {
        // Starts with the ID so that it is what gets returned whenever the lookup fails.
        String res = msgID;

        try {
            if (resource == null)
                resource = ResourceBundle.getBundle(resourceName);
            res = resource.getString(msgID);
        } catch (Throwable e) {
            res = msgID;
        }
        return res;
    }

}
