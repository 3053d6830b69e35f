/*
 * Holds the symbolic names of the HA bundles as keys of one map that every instance shares. The
 * map is filled each time any subclass is constructed, so it stays empty until the first instance
 * exists. Later constructions put the same keys again without changing its size.
 */
package com.ibm.lwi.dbservice;

import java.util.HashMap;

/**
 * This class contains list of names of HA internal bundles.
 */
public abstract class HaInternalBundles {
    private static final HashMap<String, String> internalBundles = new HashMap<String, String>();

    public HaInternalBundles() {
        internalBundles.put("com.ibm.lwi.ha.dbservices", "");
        internalBundles.put("com.ibm.lwi.ha.hacore", "");
        internalBundles.put("com.ibm.lwi.ha.haregistrycache", "");
        internalBundles.put("com.ibm.lwi.ha.haservice", "");
        internalBundles.put("com.ibm.lwi.ha.miniconsole", "");
        internalBundles.put("com.ibm.lwi.ha.planner", "");
        internalBundles.put("com.ibm.lwi.ha.processmessage", "");
        internalBundles.put("com.ibm.lwi.ha.remotemessage", "");
        internalBundles.put("com.ibm.lwi.ha.remotemgmt", "");
        internalBundles.put("com.ibm.lwi.ha.router", "");
        internalBundles.put("com.ibm.lwi.ha.uidbservice", "");
        internalBundles.put("com.ibm.lwi.ha.haservletsample", "");
    };

    /**
     * Returns the shared static map itself, so changes a caller makes are seen by every instance.
     */
    public HashMap<String, String> getInternalBundles() {
        return internalBundles;
    }
}
