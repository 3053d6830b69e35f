/*
 * JPA entity for one container node, keyed by node name, with its IP address and listen port in
 * fields of their own. Its string properties live in a serializable Hashtable converted to and
 * from java.util.Properties. A flag records bundles marked for PWD, and the full constructor
 * starts it as false. Equality and hashing cover node name, address and port together, while the
 * provider-managed version supports optimistic locking.
 */
package com.ibm.lwi.dbservice.internal;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Version;

@Entity
public class ClusterNode implements java.io.Serializable {
    private static final long serialVersionUID = 6806114712428685247L;

    @Id
    private String nodeName;

    @Version
    private long version;

    /**
     * Not annotated, but under JPA defaults it is persisted as a basic column like the other
     * non-transient fields.
     */
    private String ipAddress;

    private String listenPort;

    @Basic
    private Serializable properties;

    @Basic
    private boolean bundlesMarkedForPWD;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(
            String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Leaves the object fields null, so the property table must be set before getProperties, and
     * name, address and port before equals.
     */
    public ClusterNode() {
    }

    public ClusterNode(
            String nodeName,
            String ipAddress,
            String port,
            Properties props) {
        this.nodeName = nodeName;
        this.ipAddress = ipAddress;
        this.listenPort = port;
        setBundlesMarkedForPWD(false);

        // convert properties Properties object to Hashtable serializable object
        Hashtable<String, String> hashtb = new java.util.Hashtable<String, String>();

        // Default entries chained to props are copied as well.
        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            String pName = (String) e.nextElement();

            String pValue = props.getProperty(pName);

            hashtb.put(pName, pValue);
        }

        this.properties = hashtb;
    }

    public Properties getProperties() {
        Properties props = new Properties();

        Set<Map.Entry<String, String>> hashtableEntrys = ((Hashtable<String, String>) properties).entrySet();
        for (Iterator<Map.Entry<String, String>> i = hashtableEntrys.iterator(); i.hasNext();) {
            Map.Entry<String, String> hashtbEntry = i.next();
            props.setProperty(hashtbEntry.getKey(), (String) hashtbEntry.getValue());
        }

        return (props);
    }

    /**
     * Replaces the stored table wholesale. The properties are independent of the ipAddress and
     * listenPort fields, which change only through setIP and setPort.
     */
    public void setProperties(
            Properties props) {

        Hashtable<String, String> hashtb = new java.util.Hashtable<String, String>();

        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            String pName = (String) e.nextElement();
            String pValue = props.getProperty(pName);

            hashtb.put(pName, pValue);
        }

        this.properties = hashtb;
    }

    public String getIp() {
        return ipAddress;
    }

    /**
     * Returns the same value as getIp; both read ipAddress.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIP(
            String ip) {
        this.ipAddress = ip;
    }

    public String getPort() {
        return listenPort;
    }

    public void setPort(
            String port) {
        this.listenPort = port;
    }

    /**
     * Returns hash value made of combining Node name, ip address and its listen port
     * 
     * @return clusterNode hash
     */
    @Override
    public int hashCode() {
        String clusterNodeUniqueId = this.nodeName + this.ipAddress + this.listenPort;
        return (clusterNodeUniqueId.hashCode());
    }

    /**
     * Compare node name, ip address and listen port of both nodes
     * 
     * @param other to be compared with ClusterNode
     */
    @Override
    public boolean equals(
            Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof ClusterNode)) {
            return false;
        }
        ClusterNode otherObject = (ClusterNode) other;
        // Fields are compared one by one, so nodes whose concatenated strings match share a hash
        // without being equal. For example, name "a1" with IP "2" and name "a" with IP "12"
        // collide. This node needs a non-null name, address and port.
        if ((otherObject != null)
                    && this.nodeName.equals(otherObject.nodeName)
                    && (this.ipAddress.equals(otherObject.getIp()))
                    && (this.listenPort.equals(otherObject.getPort()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Persisted flag; the full constructor clears it, and the no-argument constructor leaves it at
     * the boolean default, false.
     */
    public void setBundlesMarkedForPWD(
            boolean bundlesMarkedForPWD) {
        this.bundlesMarkedForPWD = bundlesMarkedForPWD;
    }

    public boolean isBundlesMarkedForPWD() {
        return this.bundlesMarkedForPWD;
    }
}
