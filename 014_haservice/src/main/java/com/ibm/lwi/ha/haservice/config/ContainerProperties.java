/*
 * A Properties table of per-container settings: directory, name, IP, port, user name, start and
 * stop scripts with their extension, and a trust store path and password.
 */
package com.ibm.lwi.ha.haservice.config;

import java.util.Properties;
import java.util.Set;

public class ContainerProperties extends Properties {
    private static final long serialVersionUID = 1L;
    public static final String CONTAINER_DIR_KEY = "com.ibm.lwi.ha.container.dir";

    public static final String CONTAINER_NAME_KEY = "com.ibm.lwi.ha.container.name";

    public static final String CONTAINER_IP_KEY = "com.ibm.lwi.ha.container.ip";

    public static final String PORT_NUMBER_KEY = "com.ibm.lwi.ha.container.port";
    
    public static final String USER_NAME_KEY = "com.ibm.lwi.ha.container.user.name";
    
    public static final String CONTAINER_START_SCRIPT_NAME_KEY = "com.ibm.lwi.ha.container.start.script";

    public static final String CONTAINER_STOP_SCRIPT_NAME_KEY = "com.ibm.lwi.ha.container.stop.script";

    public static final String CONTAINER_SCRIPT_EXTENSION_KEY = "com.ibm.lwi.ha.container.script.extension";
    
    /**
     * These two key strings use a router prefix although the constant names say container, so
     * lookups must use the exact string.
     */
    public static final String CONTAINER_TRUST_STORE_PATH_KEY = "com.ibm.lwi.ha.router.truststore.path";

    public static final String CONTAINER_TRUST_STORE_PASSWORD_KEY = "com.ibm.lwi.ha.router.truststore.password";
    
    /**
     * prop becomes the defaults and its own entries are copied in; keys reachable only through
     * prop's defaults stay out of keySet and get().
     */
    public ContainerProperties(Properties prop) {
        super(prop);
        Set<Object> keys = prop.keySet();
        for (Object key : keys) {
            put(key, prop.get(key));
        }        
    }
    public ContainerProperties() {
        super();
    }
}
