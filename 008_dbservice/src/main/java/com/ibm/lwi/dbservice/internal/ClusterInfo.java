/*
 * JPA entity holding one cluster's properties under its cluster name. The properties are stored as
 * a serializable Hashtable of strings and converted to and from java.util.Properties on each write
 * and read. The persistence provider manages the version field, and identity in equals and
 * hashCode is the cluster name only.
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
public class ClusterInfo implements java.io.Serializable {
    private static final long serialVersionUID = -8979887213516792568L;

    @Id
    private String clusterName;

    @Version
    private long version;

    @Basic
    private Serializable properties;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(
            String clusterName) {
        this.clusterName = clusterName;
    }

    /**
     * Leaves name and property table null, so setClusterName and setProperties must run before
     * getProperties, hashCode or equals.
     */
    public ClusterInfo() {
    }

    public ClusterInfo(
            String clusterName,
            Properties props) {
        this.clusterName = clusterName;

        // convert properties Properties object to Hashtable serializable object
        Hashtable<String, String> hashtb = new java.util.Hashtable<String, String>();

        // Defaults chained to props are included, so the stored table holds every key visible
        // through props.
        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            String pName = (String) e.nextElement();

            String pValue = props.getProperty(pName);

            hashtb.put(pName, pValue);
        }

        this.properties = hashtb;
    }

    /**
     * Each call returns a new Properties filled from the table, so edits to it reach the entity
     * only through setProperties.
     */
    public Properties getProperties() {
        Properties props = new Properties();

        Set<Map.Entry<String, String>> hashtableEntrys = ((Hashtable<String, String>) properties).entrySet();
        for (Iterator<Map.Entry<String, String>> i = hashtableEntrys.iterator(); i.hasNext();) {
            Map.Entry<String, String> hashtbEntry = i.next();
            props.setProperty(hashtbEntry.getKey(), hashtbEntry.getValue());
        }

        return (props);
    }

    /**
     * Replaces the whole table rather than merging: keys absent from props are dropped, and an
     * empty props leaves an empty table.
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

    /**
     * Returns hash value of the cluster name
     * 
     * @return cluster hash
     */
    @Override
    public int hashCode() {
        return (this.clusterName.hashCode());
    }

    /**
     * Compare cluster names of both clusters
     * 
     * @param other to be compared with ClusterInfo
     */
    @Override
    public boolean equals(
            Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ClusterInfo))
            return false;
        ClusterInfo otherObject = (ClusterInfo) other;
        // Properties are not compared, so two objects for the same cluster with different settings
        // are equal.
        if ((otherObject != null) &&
                    (this.clusterName.equals(otherObject.clusterName))) {
            return true;
        } else {
            return false;
        }
    }
}
