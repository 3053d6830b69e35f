/*
 * A Properties table of bundle settings, with key names for instance limits, runtime policy and HA
 * mode plus value constants for them.
 */
package com.ibm.lwi.ha.haservice.config;

import java.util.Properties;
import java.util.Set;

public class BundleProperties extends Properties {
    private static final long serialVersionUID = 1L;

    public static final String MIN_BUNDLE_INSTANCES_KEY = "min_bundle_instances";
    
    public static final String MAX_BUNDLE_INSTANCES_KEY = "max_bundle_instances";
    
    public static final String RUNTIME_POLICY_KEY  = "RuntimePolicy"; 

    
    public static final String HA_MODE_KEY = "ha_mode";
    
    /**
     * Value constants only: nothing in this class checks that a stored value matches one of them.
     */
    public static final String ACTIVE_ACTIVE_POLICY_VALUE = "active-active";
    
    public static final String ACTIVE_PASSIVE_POLICY_VALUE = "active-passive";
    
    public static final String HA_MODE_HA = "ha";
    
    public static final String HA_MODE_LEGACY = "legacy";
    
    /**
     * prop becomes the defaults chain and its own entries are also copied in, so get() sees them;
     * keys held only in prop's defaults stay out of keySet and are reachable only through
     * getProperty.
     */
    public  BundleProperties(Properties prop){
           super(prop);
           Set<Object> keys = prop.keySet();
           for(Object key: keys){
               put(key, prop.get(key));
           }
    }
    public  BundleProperties(){
        super();
    } 
}
