/*
 * JPA entity row keyed by container name, with a timestamp that starts at the epoch, Timestamp(0),
 * until it is set. The persistence provider manages the version field for optimistic locking.
 * Identity in equals and hashCode is the container name alone.
 */
package com.ibm.lwi.dbservice.internal;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Version;

@Entity
public class ActiveInstance implements Serializable {
    private static final long serialVersionUID = -4349673063194242174L;

    @Id
    private String containerName;

    @Basic
    private Timestamp timeStamp;

    @Version
    private long version;

    public void setTimeStamp(
            Timestamp ts) {
        timeStamp = ts;
    }

    /**
     * Puts the timestamp back to time 0, the same value both constructors start from.
     */
    public void resetTimeStamp() {
        timeStamp = new Timestamp(0);
    }

    public Timestamp getTimeStamp() {
        return timeStamp;
    }

    public ActiveInstance() {
        containerName = null;
        timeStamp = new Timestamp(0);
    }

    public ActiveInstance(
            String cName) {
        containerName = cName;
        timeStamp = new Timestamp(0);
    }

    public String getContainername() {
        return containerName;
    }

    public void setContainer(
            String newContainerName) {
        containerName = newContainerName;

    }

    /**
     * Returns null rather than throwing when setTimeStamp was given null.
     */
    public String getStringTimeStamp() {
        String sTimestamp = null;
        if (timeStamp != null) {
            sTimestamp = timeStamp.toString();
        }
        return sTimestamp;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Needs a non-null containerName; the no-argument constructor leaves it null, so
        // setContainer must be called before the object goes into a hash collection.
        return containerName.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(
            Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActiveInstance)) {
            return false;
        }
        ActiveInstance otherObject = (ActiveInstance) other;
        return containerName.equals(otherObject.containerName);
    }

    public long getVersion() {
        return version;
    }
}
