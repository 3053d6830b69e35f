/*
 * Holds a cluster identifier as an immutable name string. Equality and hash code both use only
 * that name, so two instances with the same name are interchangeable as map keys. Entry and exit
 * of equals are traced at FINER level.
 */
package com.ibm.lwi;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationClusterID implements Cloneable {
	
	/* Static Initialization Section */
	   private static final long serialVersionUID = 7824703690883206379L;

	   /**
	    * The fully qualified class name serves as both the logger name and the source class in
	    * trace calls.
	    */
	   private static final String COMPONENT_NAME = ApplicationClusterID.class.getName();

	   private static final String RESOURCE_BUNDLE_NAME = null;

	   private static final transient Logger LOG = Logger.getLogger(COMPONENT_NAME, RESOURCE_BUNDLE_NAME);

	  /* Instance Variable Section */
	   private final String mName;
	   
	   /* Constructor Section */
	   public ApplicationClusterID(String id) {
	       // Copies the argument, so a null id fails here with a NullPointerException rather than
	       // later in equals or hashCode.
	       mName = new String(id);
	   }

	   /* Instance Method Section */
	   public boolean equals(Object o) {
	       if (LOG.isLoggable(Level.FINER)) {
	           LOG.entering(COMPONENT_NAME, "equals");
	       }

	       // Starts true and is cleared only for a non-instance (null included) or a different
	       // name.
	       boolean rc = true;

	       if (this == o) {
	           rc = true;
	       }
	       else if (!(o instanceof ApplicationClusterID)) {
	           rc = false;
	       }
	       else if (!getName().equals(((ApplicationClusterID) o).getName())) {
	           rc = false;
	       }

	       if (LOG.isLoggable(Level.FINER)) {
	           LOG.exiting(COMPONENT_NAME, "equals", Boolean.valueOf(rc));
	       }

	       return rc;
	   }

	   public int hashCode() {
	       // Derived from the same name equals compares, keeping equal instances in the same hash
	       // bucket.
	       return getName().hashCode();
	   }

	   public Object clone() {
	       try {
	           return super.clone();
	       }
	       catch (CloneNotSupportedException e) {
	           // Not expected, since the class implements Cloneable; the checked exception is
	           // turned into an Error.
	           throw new Error(e);
	       }
	   }

	   public String getName() {
	       return mName;
	   }
	   
	   public String getAsString() {
		   return mName; 
	   }
	   
}
