/*
 * JPA entity for one bundle row, keyed by bundle name, that keeps its properties as a serializable
 * Hashtable of strings and converts them to and from java.util.Properties at each boundary. It
 * also records the container the bundle is active on, a '0'/'1' changed flag, a group id and a
 * provider-managed version. Equality and hashing use the name and the "port" property together.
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

import com.ibm.lwi.dbservice.DBService;

/**
 * Database object representing bundle
 * 
 */
@Entity
public class Bundle implements java.io.Serializable {

    private static final long serialVersionUID = -4349673063194242174L;

    @Id
    private String bundleName;

    @Basic
    private Serializable properties;

    @Version
    private long version;

    @Basic
    private String activeOnContainer;

    @Basic
    private char bundleChanged;

    @Basic
    private int bundleGroupId;

    public Bundle() {
        bundleName = null;
        properties = null;
    }

    public Bundle(
            String bId,
            Properties props,
            int groupId,
            char changeFlag) {
        bundleName = bId;

        // convert properties Properties object to Hashtable serializable object
        Hashtable<String, String> hashtb = new java.util.Hashtable<String, String>();

        // propertyNames also walks any default Properties chained to props, so inherited entries
        // are flattened into the stored table.
        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            String pName = (String) e.nextElement();

            String pValue = props.getProperty(pName);

            hashtb.put(pName, pValue);
        }

        this.properties = hashtb;
        this.activeOnContainer = null;
        this.bundleChanged = changeFlag;
        this.bundleGroupId = groupId;
    }

    /**
     * Starts with an empty table, no port entry, flag '0' and the group id at its int default of
     * 0.
     */
    public Bundle(
            String id) {
        bundleName = id;
        this.properties = new Hashtable<String, String>();
        activeOnContainer = null;
        this.bundleChanged = '0';
    }

    public Bundle(
            String id,
            String port) {
        bundleName = id;
        this.properties = new Hashtable<String, String>();
        this.setPort(port);
        activeOnContainer = null;
        this.bundleChanged = '0';
    }

    /**
     * Drops the property table, so setProperties must run before getPort, setProperty,
     * getProperties, hashCode or equals is used.
     */
    public void setId(
            String id) {
        bundleName = id;
        this.properties = null;
    }

    public void resetChangeFlag() {
        this.bundleChanged = '0';
    }

    public void setChangeFlag() {
        this.bundleChanged = '1';
    }

    public String getName() {
        return bundleName;
    }

    /**
     * The port is kept as the "port" entry of the property table, not in a column of its own.
     */
    public void setPort(
            String port) {
        this.setProperty("port", port);
    }

    public String getActiveOnContainer() {
        return this.activeOnContainer;
    }

    public void setActiveOnContainer(
            String instanceId) {
        this.activeOnContainer = instanceId;
    }

    public void deleteActiveOnContainer() {
        this.activeOnContainer = null;
    }

    public String getPort() {
        Hashtable<String, String> props = (Hashtable<String, String>) properties;
        return (props.get("port"));
    }

    /**
     * Builds a fresh Properties copy on each call, so changing the returned object does not change
     * the entity.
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

    public void setProperty(
            String prop,
            String val) {

        Hashtable<String, String> props = (Hashtable<String, String>) properties;
        props.put(prop, val);

    }

    public void setProperties(
            Properties props,
            char changeFlag) {

        Hashtable<String, String> hashtb = new java.util.Hashtable<String, String>();

        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            String pName = (String) e.nextElement();
            String pValue = props.getProperty(pName);

            hashtb.put(pName, pValue);
            // Example: props that hold RuntimePolicy with value active-passive clear
            // activeOnContainer, so the bundle has no active container once a policy is written.
            if (pName.equals(DBService.RUNTIME_POLICY_KEY)) {
                // if setting new Runtime policy reset active instance
                this.activeOnContainer = null;
            }

            // The flag is written inside the loop, so it changes only when props has at least one
            // entry. With an empty props the old flag stays, while the table is still replaced by
            // an empty one.
            this.bundleChanged = changeFlag;
        }

        this.properties = hashtb;

    }

    /**
     * Returns hash value made of combining Bundle name and its port hash values
     * 
     * @return bundle hash
     */
    @Override
    public int hashCode() {
        // Example: name "a" with port "8080" hashes to "a".hashCode() plus "8080".hashCode(). A
        // missing port entry makes getPort return null, so the port must be present before
        // hashing.
        return (bundleName.hashCode() + getPort().hashCode());
    }

    /**
     * Compare bundle name and port of both bundles
     * 
     * @param other to be compared with Bundle
     */
    @Override
    public boolean equals(
            Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof Bundle)) {
            return false;
        }

        Bundle otherObject = (Bundle) other;
        // Two bundles are equal only when both name and port match, so one name with two different
        // ports gives two distinct entries.
        if ((otherObject != null)
                    && bundleName.equals(otherObject.bundleName)
                    && (this.getPort().equals(otherObject.getPort()))) {
            return true;
        } else {
            return false;
        }
    }
}
