package com.ibm.lwi.planner.routing;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RoutingPolicy {

    private static final String COMPONENT_NAME = RoutingPolicy.class.getName();
    private static final String RESOURCE_BUNDLE_NAME = null;
    /**
     * A null resource bundle name means log messages are written as given, without localization.
     */
    private static final transient Logger LOG = Logger.getLogger(COMPONENT_NAME, RESOURCE_BUNDLE_NAME);

    /**
     * Returns the node named in the cookie if it is among the given nodes.
     * If there's no match, returns the next node according to the
     * routing policy using {@link #getNextDestination}.
     * 
     * @param applicationName name of the application of interest
     * @param nodes active nodes hosting the application
     * @param nodeNameInCookie preferred node, may be null
     * 
     * @return a node name string, or null if none is found
     */
    public String getDestination(String applicationName, ArrayList<String> nodes, String nodeNameInCookie) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.entering(COMPONENT_NAME, "getDestination(applicationName, nodeNameInCookie)");
        }

        String result = null;

        if (LOG.isLoggable(Level.FINER)) {
            LOG.finer("looking a candidate for " + applicationName);
            // This message has no closing parenthesis and prints "null" when there is no preferred
            // node.
            LOG.finer("preferred node (specified by the cookie" + nodeNameInCookie);
        }

        // Keep the same node for this request if possible
        if (nodeNameInCookie != null) {
            // Uses equals, so the preferred name must match a node name exactly, including case.
            if (nodes.contains(nodeNameInCookie)) {
                result = nodeNameInCookie;
            }
        }

        // nodename in the cookie not found
        if (result == null) {
            // Runs for a missing or non-matching preferred node. The sticky path never moves the
            // round-robin index, so a request that reaches its preferred node does not shift the
            // rotation.
            result = getNextDestination(applicationName, nodes);
        }

        if (LOG.isLoggable(Level.FINER)) {
            if (result != null) {
                LOG.finer("found a candidate: " + result + " for " + applicationName);
            } else {
                LOG.finer("no entry found for " + applicationName);
            }
        }

        if (LOG.isLoggable(Level.FINER)) {
            LOG.exiting(COMPONENT_NAME, "getDestination(applicationName, nodeNameInCookie)");
        }
        return result;
    }

    /**
     * Returns the next node for the given application according to the
     * routing policy.
     * 
     * @param applicationName name of the application of interest
     * @param nodes nodes list
     * 
     * @return a node name string
     */
    abstract public String getNextDestination(String applicationName, ArrayList<String> nodes);
}
