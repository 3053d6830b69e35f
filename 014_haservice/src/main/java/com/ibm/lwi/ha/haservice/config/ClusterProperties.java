/*
 * A Properties table of cluster-wide settings, holding key names for cluster size limits, sanity
 * check and policy watchdog timing, SR debug, channel framework use, start retry limits and a
 * database timeout. It adds no validation, so any string may be stored under these keys.
 */
package com.ibm.lwi.ha.haservice.config;

import java.util.Properties;
import java.util.Set;

public class ClusterProperties extends Properties {
    private static final long serialVersionUID = 1L;

    public static final String MIN_CLUSTER_SIZE_KEY = "min_cluster_size";

    public static final String MAX_CLUSTER_SIZE_KEY = "max_cluster_size";
    
    public static final String SANITY_CHECK_DELAY_KEY_MS = "com.ibm.lwi.ha.sanitycheck.delay";
    
    public static final String SANITY_CHECK_PERIOD_KEY_MS = "com.ibm.lwi.ha.sanitycheck.period";
    
    public static final String POLICY_WATCHDOG_BUNDLE_EXPERATION_TIME_KEY_MS =  "com.ibm.lwi.ha.policywatchdog.bundle.expiration.time";
    
    public static final String POLICY_WATCHDOG_CONTAINER_EXPERATION_TIME_KEY_MS = "com.ibm.lwi.ha.policywatchdog.container.expiration.time";
    
    public static final String POLICY_WATCHDOG_PERIOD_KEY_MS = "com.ibm.lwi.ha.policywatchdog.period";
    
    public static final String SR_DEBUG_KEY = "com.ibm.lwi.ha.sr.debug";
    
    public static final String USE_CHANNEL_FRAMEWORK_KEY = "com.ibm.lwi.ha.use.chfw";
    
    public static final String CONTAINER_MAX_START_TRY = "com.ibm.lwi.ha.container.max.start.try";
    
    public static final String BUNDLE_MAX_START_TRY = "com.ibm.lwi.ha.bundle.max.start.try";
    
    /**
     * Unlike the other keys this field is not final, so any code can reassign it and change which
     * key later lookups use.
     */
    public static String DATABASE_TIMEOUT_KEY_MS = "com.ibm.lwi.ha.database.timeout";
    
    /**
     * prop becomes the defaults and its own entries are copied into this table; values copied here
     * shadow later edits to prop, while keys added to prop afterwards still show through
     * getProperty.
     */
    public ClusterProperties(Properties prop) {
        super(prop);
        Set<Object> keys = prop.keySet();
        for (Object key : keys) {
            put(key, prop.get(key));
        }        
    }

    public ClusterProperties() {
        super();
    }
}
