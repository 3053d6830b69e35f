/*
 * Fills the static default property tables for cluster, bundle and container settings, validates
 * incoming property sets against those tables, and reads or updates the JPA entities ClusterNode,
 * Bundle, ActiveInstance and ClusterInfo. Most query helpers take an EntityManager from the
 * caller, so the caller owns the transaction. Only dbAccess and checkBootStrapSetConsistency open
 * managers of their own, from the shared static factory. The constructor copies that factory from
 * DBServiceLowLevelImpl, so an instance must be built before either of those two is called. The
 * three check methods share one pattern: report unknown names, validate each known key, and layer
 * accepted values over the old set.
 */
package com.ibm.lwi.dbservice.internal;

import com.ibm.lwi.dbservice.DBService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

import org.apache.openjpa.persistence.RollbackException;

public class DBServiceUtils {

	/**
	 * Shared by every instance and left null until a constructor runs; each new instance
	 * overwrites it for all others.
	 */
	private static EntityManagerFactory factory = null;
	static final Class<DBServiceUtils> CLASS = DBServiceUtils.class;
	static final String CLASS_NAME=CLASS.getName();
    /**
     * The logger is keyed on the package name, not the class name, so its level is set for the
     * whole package.
     */
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
	
	public DBServiceUtils()
	{
		// Copies the low-level implementation's current factory into the static field; a later
		// construction replaces it for every instance.
		factory=DBServiceLowLevelImpl.factory;
	}
	
	/**
	 * Set Default values for cluster, bundle and container properties
	 */
	public void setDefaultValues()
	{
        // The key sets of these three static tables are the only names the check methods accept,
        // so a key added here becomes legal and a key removed here is reported as an illegal name.
        DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.sr.debug","false");
        DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.use.chfw","false");
		// Defaults sit inside the ranges that checkClusterProperties enforces: 300000 is the top
		// of the 60000 to 300000 container expiration range, and 120000 is the top of the bundle
		// range.
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.policywatchdog.container.expiration.time","300000");
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.policywatchdog.bundle.expiration.time","120000");
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.policywatchdog.period","10000");		
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.sanitycheck.delay","0");
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.sanitycheck.period","10000");		
		// An empty string means the size is unset; the check methods store empty values without
		// parsing them and skip the min/max comparison.
		DBService.clusterDefaultProperties.put("min_cluster_size","");
		// 8 matches the hard cap that checkClusterProperties clamps both cluster sizes to.
		DBService.clusterDefaultProperties.put("max_cluster_size","8");
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.container.max.start.try","");
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.bundle.max.start.try","");
		DBService.clusterDefaultProperties.put("priv.com.ibm.lwi.ha.bundles.lease.time","10000");
		DBService.clusterDefaultProperties.put("com.ibm.lwi.ha.database.timeout","10000");
		
		// Bundle defaults; checkBundleProperties accepts only two values each for RuntimePolicy
		// and ha_mode.
		DBService.bundleDefaultProperties.put("RuntimePolicy", "active-active");
		DBService.bundleDefaultProperties.put("ha_mode", "ha");
		DBService.bundleDefaultProperties.put("min_bundle_instances", "");
		DBService.bundleDefaultProperties.put("max_bundle_instances", "");
		
    	// Both store passwords get the same preformatted string; this class stores it as given and
    	// never parses it.
    	String defaultTSPW = "{aes:3C5SnKQL63SjkEy44Gs+vHF6nQzC+Dil1NzNvSiAzzk=}ZjwmcrZnqf5meGu1sY3Rlg==";
    	String defaultKSPW = "{aes:3C5SnKQL63SjkEy44Gs+vHF6nQzC+Dil1NzNvSiAzzk=}ZjwmcrZnqf5meGu1sY3Rlg==";
		
		// Empty directory and user name values mean not yet defined, which is what lets
		// checkContainerProperties accept a first value even when its check flag is true.
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.name","");
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.port","10000");
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.ip","");		
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.dir","");		
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.user.name","");
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.start.script","lwistart");		
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.stop.script","lwistop");				
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.container.script.extension","sh");				
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.router.truststore.path","../../security/keystore/ibmjsse2.jts");
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.router.truststore.password",defaultTSPW);
		// This key's spelling must match the one tested in checkContainerProperties exactly, or a
		// supplied password would be reported as an illegal name.
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.router.keytstore.password",defaultKSPW);
		DBService.containerDefaultProperties.put("com.ibm.lwi.ha.router.keystore.path","../../security/keystore/ibmjsse2.jks");		
	}
	
	/**
	 * Test whether DB is available or not
	 * @return true if DB already created or is available, false otherwise
	 */
	public boolean dbAccess()
	{
		boolean result=true;
		try
		{
			// Opening and closing a manager is the whole probe: any exception, including one from
			// a null or closed factory, is logged and turned into false.
			EntityManager em = factory.createEntityManager();
			em.close();
		}
		catch (Exception e)
		{
			if (LOGGER.isLoggable(Level.SEVERE)) 
			{
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "dbAccess", "Failed to access DB!!!", e);
			}
			result=false;
		}
		return result;
	}
	
	/**
	 * Check whether the nodes in the bootstrap set have unique <IP:Port> pairs
	 * @return false if the pairs are not unique or the factory is closed, true otherwise
	 */
	public boolean checkBootStrapSetConsistency()
	{
		// Stays true unless the factory is closed or duplicate pairs are found.
		boolean result= true;
		int retryCount=0;
		EntityManager em=null;
		String method = "dbCheckBootStrapSetConsistency";
		HashSet<String> pairs=new  HashSet<String>();
		String pair = null;
		// Loops only to retry after a RollbackException; the success path and the closed-factory
		// path each break out after one pass.
		while(true)
		{
			// A closed factory cannot create managers, so the check gives up with false instead of
			// throwing.
			if(! factory.isOpen())
			{
				result=false;
				break;
			}
			else
			{
				em = factory.createEntityManager();
				try
				{
					// The read runs inside a transaction, so a failed commit surfaces as the
					// RollbackException that drives the retry below.
					em.getTransaction().begin();	
					Query getNode = em.createQuery("select c from ClusterNode c");
			        List<ClusterNode> cList = getNode.getResultList();
			        for(ClusterNode n:cList)
			        {
			        	// Example: nodes at A:9000, B:9000 and A:9000 give a set of 2 against 3
			        	// rows, so the sizes differ and result becomes false.
			        	pair=n.getIp()+":"+n.getPort();
			        	pairs.add(pair);
			        }
			        if(pairs.size() < cList.size())
			        {
						if (LOGGER.isLoggable(Level.SEVERE)) 
						{
							LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Inconsistent Bootstrap Set in DB. <IP, Port> pair(s) are not unique!!!");
						}
						result= false;
			        }
					em.getTransaction().commit();
			        em.close();
			        pairs.clear();
					break;					
			        
				}
				catch(RollbackException e)
				{
					retryCount++;
					// Equality ends the loop, so transactionMaxTries must be at least 1. With 3,
					// rollbacks 1 and 2 log a warning and retry, and rollback 3 logs an error and
					// returns result unchanged.
					if(retryCount != DBServiceLowLevelImpl.transactionMaxTries)
					{
						DBServiceUtils.logRollBackWarning(method,retryCount);
						continue;
					}
					else
					{
						DBServiceUtils.logRollBackError(method,retryCount);
				        break;
					}
				}
			}
		}
		return result;
	}

	
	/**
	 * return list of Bundles Ids , i.e. bundle names, which are unique
	 * @param em
	 */
    public ArrayList<String> getBundlesIdList(EntityManager em)
    {
    	 // Bundle names serve as ids, giving one entry per Bundle row in query order; an empty
    	 // table gives an empty list.
    	 ArrayList<String> result =new ArrayList<String>();
         Query getAllBundles = em.createQuery("select b from Bundle b");
         List<Bundle> bList = getAllBundles.getResultList();
         for(Bundle b: bList)
      	  result.add(b.getName());
         return result;    	  	
    }
    
	/**
	 *  return the property list for the bundle identified by bundleName
	 * @param bundleName
	 * @param em
	 * @return the bundle's properties, or null if there is no such bundle
	 */
    public Properties getBundlePeoperties(String bundleName, EntityManager em)
    {
    	Bundle bundle = null;
        // Only the first matching row counts, and no match returns null rather than empty
        // properties, so callers must test for null.
        Query getBundle = em.createQuery("select b from Bundle b where b.bundleName = :name");
        getBundle.setParameter("name", bundleName);
        List<Bundle> bList=getBundle.getResultList();
        if(! bList.isEmpty()) bundle =bList.get(0);
        if(bundle != null)
      	  return bundle.getProperties();
        else
      	  return null; 
    }   
    
	/**
	 * sets the activeInstance's timestamp to be current time. 
	 * @param em
	 * @param ai
	 */
    public static void setTimeStamp(EntityManager em, ActiveInstance ai)
    {
    	// The time is read from the database's CURRENT_TIMESTAMP rather than the JVM clock.
    	// getSingleResult needs SEMA.ClusterInfo to hold exactly one row and throws otherwise.
    	Query getTime =em.createNativeQuery("select CURRENT_TIMESTAMP from SEMA.ClusterInfo");
		Timestamp currentTime = (Timestamp) getTime.getSingleResult();
		ai.setTimeStamp(currentTime);
		// On an entity that is already managed, as after setNewActive's own persist, persist has
		// no further effect; on a new entity it schedules the insert.
		em.persist(ai);
    }

	/**
	 * Selects the instance with the given name as instance to run the given Bundle. 
	 * If instance with this name has never run a Bundle before an entry for this instance
	 * is made in the ActiveInstance table and time stamp is initialized with current time.
	 * The ACTIVE_Instance field of bundle is set to instance's name.
	 * The instance name is added to the timer list so that it is monitored periodically.
	 * @param em
	 * @param containerName the instance that will run bundle
	 * @param bundle the bundle to assign
	 */
	public void setNewActive(EntityManager em, String containerName, Bundle bundle)
	{	
		Query findInstance = em.createQuery("select i from ActiveInstance i where i.containerName = :cname");
		findInstance.setParameter("cname",containerName);
		List<ActiveInstance> aiList = findInstance.getResultList();
		// Only a container with no ActiveInstance row gets a new one stamped with the current
		// time; an existing row keeps its old timestamp here.
		if(aiList.isEmpty()) //no such an instance in ActiveInstance table
		{
			ActiveInstance ai = new ActiveInstance(containerName);
			em.persist(ai);
			setTimeStamp(em, ai);
		}

		//Assign a bundle to the instance
        bundle.setActiveOnContainer(containerName);
        
		//add instance to active instance list to be monitored 
		DBServiceLowLevelImpl.instanceTimer.startTimer(containerName);
		// The flush writes the new row and any managed changes inside the caller's transaction;
		// committing is still the caller's job. The timer is started before the flush, so it is
		// already running if the flush throws.
		em.flush();
	}

	/**
	 * calculate time2expire for instance ActiveInstance
	 * @param em
	 * @param ai
	 * @return current time minus (last time stamp plus lease time)
	 */
	public long leaseExpired(EntityManager em, ActiveInstance ai)
	{
		long time2expire=0;
		
		// Uses the same database-clock query as setTimeStamp, so both stamps come from one clock
		// and the same one-row rule applies.
		Query getTime =em.createNativeQuery("select CURRENT_TIMESTAMP from SEMA.ClusterInfo");
		Timestamp currentTime = (Timestamp) getTime.getSingleResult();

		Timestamp lastTime = ai.getTimeStamp();
		// A positive result means the lease has run out. With current time 100000 ms, last stamp
		// 85000 ms and LeaseTime 10000, the result is 5000, i.e. 5 s past the lease; -3000 would
		// mean 3 s remain. LeaseTime is added to milliseconds, so it is taken in milliseconds.
		time2expire = currentTime.getTime()-(lastTime.getTime()+ DBServiceLowLevelImpl.LeaseTime);
		return(time2expire);		
	}

	/**
	 * get the ActiveInstance for given container name
	 * @param name the container name
	 * @param em
	 * @return the instance, or null if none exists
	 */
	public ActiveInstance getActiveInstance(String name,EntityManager em)
	{
		ActiveInstance ai = null;

		Query findInstance =  em.createQuery("select i from ActiveInstance i where i.containerName = :cname");
		findInstance.setParameter("cname", name);
		List<ActiveInstance> aList = findInstance.getResultList();
		if(! aList.isEmpty())
		{
			// Returns the first match only, or null when the container has no row.
			ai = aList.get(0);
		}
		return(ai);		
	}

	/**
	 * returns list of all active instances 
	 * @param em
	 */

	public List<ActiveInstance> getAllActiveInstances(EntityManager em)
	{
		List<ActiveInstance> aList = null;
		Query findInstance = em.createQuery("select i from ActiveInstance i");
		// getResultList gives an empty list, not null, when the table is empty.
		aList=findInstance.getResultList();
		return(aList);
	}
	
	/**
	 * get list of properties for bootstrat set nodes
	 * @param em
	 */

	public HashMap<String,Properties>  getBsProperties(EntityManager em)
	{
		HashMap<String,Properties> map = new HashMap<String,Properties>();
		Query getNode = em.createQuery("select c from ClusterNode c");
		List<ClusterNode> cList = getNode.getResultList();
		for(ClusterNode n:cList)
		{
			// Keyed by node name, so two nodes sharing a name leave only the later one's
			// properties in the map.
			map.put(n.getNodeName(), n.getProperties());
		}
		return(map);
	}

	/**
	 * get the properties of the cluster
	 * @param em
	 * @return the cluster properties, or null if no cluster is defined
	 */ 
	
	public Properties getClusterProperties(EntityManager em)
	{
		ClusterInfo target=null;
		Properties props=null;
		Query getNode = em.createQuery("select c from ClusterInfo c");
		List<ClusterInfo> cList = getNode.getResultList();
		// Only the first ClusterInfo row is read, as in getCLusterNames; the method returns null
		// rather than empty properties when no row exists.
		if(!cList.isEmpty())
		{
			target=cList.get(0);
			props=target.getProperties();
		}
		return(props);
	}
	
	/**
	 * This method check cluster properties
	 * @param newProps
	 * @param oldProps
	 * @param errorCounter
	 * @return new properties list
	 */

	public Properties checkClusterProperties(Properties newProps, Properties oldProps,PropertiesError errorCounter)
	{
		// result starts empty, with oldProps as its defaults. getProperty on it returns the old
		// value for any key not accepted below, while get and containsKey see only the keys
		// accepted here.
		Properties result= new Properties(oldProps);
		boolean error=false;
		// The first pass only reports names absent from the defaults table; such names are never
		// copied into result.
		Enumeration propNames = newProps.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName=(String)propNames.nextElement();
			if (!DBService.clusterDefaultProperties.containsKey(propName))
				logIllegalPropertyName(propName, errorCounter);			
		}
		// The second pass walks the known keys, so a known key missing from newProps is skipped
		// and keeps its old value through the defaults.
		propNames = DBService.clusterDefaultProperties.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName =(String)propNames.nextElement();
			String  propValue = newProps.getProperty(propName);
			if(propValue == null)
			{
				continue;
			}
			// Boolean flags accept exactly "true" or "false" and are case-sensitive, so "TRUE" is
			// rejected and the old value stays.
			if(propName.equals("com.ibm.lwi.ha.sr.debug"))
			{
				if(!propValue.equals("true") && !propValue.equals("false") )
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.sr.debug", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.sr.debug",propValue);				
			}
			else
			if(propName.equals("com.ibm.lwi.ha.use.chfw"))
			{
				if(!propValue.equals("true") && !propValue.equals("false") )
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.use.chfw", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.use.chfw",propValue);				
			}
			else
			if(propName.equals("com.ibm.lwi.ha.policywatchdog.container.expiration.time"))
			{
				error=false;
				try
				{
					// new Integer throws NumberFormatException for text that is not a number or is
					// outside int range, and the catch turns that into a rejection. Example:
					// "90000" is stored, while "30000" and "5m" are logged and the old value
					// stays.
					int param = new Integer(propValue).intValue();
					if (param < 60000 || param > 300000) error = true; //range form 1 min to 5 min
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.policywatchdog.container.expiration.time", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.policywatchdog.container.expiration.time",propValue);				
			}
			else 
			if(propName.equals("com.ibm.lwi.ha.policywatchdog.bundle.expiration.time"))
			{
				error=false;
				try
				{
					int param = new Integer(propValue).intValue();
					if (param < 60000 || param > 120000) error = true; //range from 1 min to 2 min
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.policywatchdog.bundle.expiration.time", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.policywatchdog.bundle.expiration.time",propValue);				
			}
			else 
			if(propName.equals("com.ibm.lwi.ha.policywatchdog.period"))
			{
				error=false;
				try
				{
					int param = new Integer(propValue).intValue();
					// The period accepts 10000 to 1800000 inclusive; the expiration and
					// sanity-check ranges above and below are inclusive in the same way.
					if (param < 10000 || param > 1800000) error = true; //range from 10 sec to 30 minutes
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.policywatchdog.period", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.policywatchdog.period",propValue);				
			}
			else 
			if(propName.equals("com.ibm.lwi.ha.sanitycheck.delay"))
			{
				error=false;
				try
				{
					int param = new Integer(propValue).intValue();
					if (param < 0 || param > 60000) error = true; //range form 0 sec to 1 minutes
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.sanitycheck.delay", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.sanitycheck.delay",propValue);				
			}
			else 
			if(propName.equals("com.ibm.lwi.ha.sanitycheck.period"))
			{
				error=false;
				try
				{
					int param = new Integer(propValue).intValue();
					if (param < 10000 || param > 120000) error = true; //range form 10 sec to 2 minutes
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.sanitycheck.period", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.sanitycheck.period",propValue);				
			}
			else			
			if(propName.equals("priv.com.ibm.lwi.ha.bundles.lease.time"))
			{
				error=false;
				try
				{
					int param = new Integer(propValue).intValue();
					// Lease time accepts any non-negative int, with no upper bound.
					if (param < 0 ) error = true;
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("priv.com.ibm.lwi.ha.bundles.lease.time", propValue, errorCounter);					
				}
				else
					result.put("priv.com.ibm.lwi.ha.bundles.lease.time",propValue);				
			}
			else			
			if(propName.equals("min_cluster_size"))
			{
				error=false;
				// An empty string clears the setting and skips the number check.
				if(propValue.equals(""))
				{
					result.put("min_cluster_size",propValue);
					continue;
				}
				try
				{
					int param = new Integer(propValue).intValue();
					if (param < 0 ) error = true;
					else if(8 < param)
					{
						// A value above 8 is not counted as an error: it is logged, 8 is stored in
						// its place, and the error counter is untouched. Example: "12" stores "8".
						if (LOGGER.isLoggable(Level.SEVERE)) 
						{
							LOGGER.severe("Min cluster size "+param+" exceed the limit of "+
									8+" running HA containers. "+
									8+" is used");						
						}
						result.put("min_cluster_size","8");
						continue; 
					}
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("min_cluster_size", propValue, errorCounter);					
				}
				else
					result.put("min_cluster_size",propValue);				
			}
			else			
			if(propName.equals("max_cluster_size"))
			{
				error=false;
				if(propValue.equals(""))
				{
					result.put("max_cluster_size",propValue);
					continue;
				}
				try
				{
					int param = new Integer(propValue).intValue();
					// Unlike min, max rejects 0, so the smallest accepted max is 1.
					if (param <= 0 ) error = true;
					else if(8 < param)
					{
						if (LOGGER.isLoggable(Level.SEVERE)) 
						{
							LOGGER.severe("Max cluster size "+param+" exceed the limit of "+
									8+" running HA containers. "+
									8+" is used");						
						}
						result.put("max_cluster_size","8");
						continue; 
					}					
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("max_cluster_size", propValue, errorCounter);
					// Unlike the other keys, a rejected max is written explicitly from oldProps
					// instead of being left to the defaults lookup.
					result.put("max_cluster_size",oldProps.getProperty("max_cluster_size"));					
				}
				else
					result.put("max_cluster_size",propValue);				
			}
			else
			if(propName.equals("com.ibm.lwi.ha.container.max.start.try"))
			{
				error=false;
				if(propValue.equals(""))
				{
					result.put("com.ibm.lwi.ha.container.max.start.try",propValue);
					continue;
				}
				try
				{
					int param = new Integer(propValue).intValue();
					// Start-try limits accept empty or any non-negative int.
					if (param < 0 ) error = true;
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.container.max.start.try", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.container.max.start.try",propValue);				
			}
			else
			if(propName.equals("com.ibm.lwi.ha.bundle.max.start.try"))
			{
				error=false;
				if(propValue.equals(""))
				{
					result.put("com.ibm.lwi.ha.bundle.max.start.try",propValue);
					continue;
				}
				try
				{
					int param = new Integer(propValue).intValue();
					if (param < 0 ) error = true;
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.bundle.max.start.try", propValue,errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.bundle.max.start.try",propValue);				
			}
			else
			if (propName.equals("com.ibm.lwi.ha.database.timeout"))
			{
				error = false;
				try
				{
					int param = new Integer(propValue).intValue();
					// The database timeout has only a lower bound of 10000; there is no upper
					// limit.
					if (param < 10000)
						error = true; // at least 10 sec
				}
					catch(NumberFormatException e)
					{
						error = true;					
					}				
					if(error)
					{
						logIllegalPropertyValue("com.ibm.lwi.ha.database.timeout", propValue, errorCounter);					
					}
					else
						result.put("com.ibm.lwi.ha.database.timeout",propValue);				
			}
		}//end loop over new properties ()
		//compare min and max
		String smin = result.getProperty("min_cluster_size");
		// The comparison runs after the loop, so either side may come from oldProps through the
		// defaults. Example: min 5 and max 3 logs max as illegal and restores the old max; a
		// clamped min of 8 with max 6 does the same. If either side is empty the comparison is
		// skipped, and unparsable stored values are ignored by the catch.
		String smax = result.getProperty("max_cluster_size");
		if(! smin.equals("") && ! smax.equals(""))
		{
			try
			{
				int min = new Integer(smin).intValue();
				int max = new Integer(smax).intValue();
				if(min > max)
				{
					logIllegalPropertyValue("max_cluster_size", smax, errorCounter);
					result.put("max_cluster_size",oldProps.getProperty("max_cluster_size"));
				}
			}
			catch(NumberFormatException e)			
			{ }
		}
		return(result);
	}

	/**
	 * This method check container properties
	 * @param newProps
	 * @param oldProps
	 * @param errorCounter
	 * @param check if true, an already defined dir or user name cannot be changed
	 * @return new properties list
	 */
  	public Properties checkContainerProperties(Properties newProps, Properties oldProps,PropertiesError errorCounter,boolean check)
	{
		// Follows the same pattern as checkClusterProperties: accepted values go into result,
		// which has oldProps as its defaults.
		Properties result= new Properties(oldProps);
		boolean error=false;
		Enumeration propNames = newProps.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName=(String)propNames.nextElement();
			if (!DBService.containerDefaultProperties.containsKey(propName))
				logIllegalPropertyName(propName, errorCounter);			
		}
		propNames = DBService.containerDefaultProperties.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName =(String)propNames.nextElement();
			String  propValue = newProps.getProperty(propName);
			if(propValue == null)
			{
				continue;
			}
			if(propName.equals("com.ibm.lwi.ha.container.name"))
			{
        	  // The name and ip are accepted as given, with no validation.
        	  result.put("com.ibm.lwi.ha.container.name", propValue);  				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.dir"))
			{
				// With check true, a directory already set in oldProps cannot be changed. With
				// check false, or when the old value is empty, any new value is taken.
				if(!oldProps.get("com.ibm.lwi.ha.container.dir").equals("") && check)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.container.dir", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.container.dir",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.user.name"))
			{
				// Uses the same set-once rule as the directory.
				if(!oldProps.get("com.ibm.lwi.ha.container.user.name").equals("") && check)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.container.user.name", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.container.user.name",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.ip"))
			{
        	  result.put("com.ibm.lwi.ha.container.ip", propValue);  				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.port"))
			{
				error=false;
				try
				{
					int param = new Integer(propValue).intValue();
					// The port must parse as a positive int; there is no upper bound.
					if (param <= 0) error = true;
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.container.port", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.container.port",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.start.script"))
			{
				result.put("com.ibm.lwi.ha.container.start.script",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.stop.script"))
			{
				result.put("com.ibm.lwi.ha.container.stop.script",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.container.script.extension"))
			{
				// Only the exact strings "sh" and "bat" are accepted.
				if(!propValue.equals("sh") && !propValue.equals("bat") )
				{
					logIllegalPropertyValue("com.ibm.lwi.ha.container.script.extension", propValue, errorCounter);					
				}
				else
					result.put("com.ibm.lwi.ha.container.script.extension",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.router.truststore.path"))
			{
				// Store paths and passwords are copied without validation.
				result.put("com.ibm.lwi.ha.router.truststore.path",propValue);
			}
			else if(propName.equals("com.ibm.lwi.ha.router.truststore.password"))
			{
				result.put("com.ibm.lwi.ha.router.truststore.password",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.router.keytstore.password"))
			{
				result.put("com.ibm.lwi.ha.router.keytstore.password",propValue);				
			}
			else if(propName.equals("com.ibm.lwi.ha.router.keystore.path"))
			{
				result.put("com.ibm.lwi.ha.router.keystore.path",propValue);				
			}												
		}//end loop over new properties ()
		return(result);
	}
	
	/**
	 * This method check the bundle properties, i.e , RuntimePolicy, ha_mode and bundle instance counts
	 * @param newProps
	 * @param oldProps
	 * @param errorIndicator
	 * @return new properties list
	 */
  	public Properties checkBundleProperties(Properties newProps, Properties oldProps,PropertiesError errorIndicator)
	{
		// Follows the same layering as the cluster check: result falls back to oldProps for any
		// key not accepted here.
		Properties result= new Properties(oldProps);
		boolean error=false;
		Enumeration propNames = newProps.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName=(String)propNames.nextElement();
			if (!DBService.bundleDefaultProperties.containsKey(propName))
				logIllegalPropertyName(propName, errorIndicator);			
		}
		propNames = DBService.bundleDefaultProperties.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName =(String)propNames.nextElement();
			String  propValue = newProps.getProperty(propName);
			if(propValue == null)
			{
				continue;
			}
			if(propName.equals("RuntimePolicy"))
			{
				// Only "active-active" and "active-passive" are accepted, compared
				// case-sensitively.
				if(!propValue.equals("active-active") && !propValue.equals("active-passive"))
				{
					logIllegalPropertyValue("RuntimePolicy", propValue, errorIndicator);					
				}
				else
					result.put("RuntimePolicy",propValue);				
			}
			else if(propName.equals("ha_mode"))
			{
				// Only "ha" and "legacy" are accepted.
				if(!propValue.equals("ha") && !propValue.equals("legacy"))
				{
					logIllegalPropertyValue("ha_mode", propValue, errorIndicator);					
				}
				else
					result.put("ha_mode",propValue);				
			}
			else 
			if(propName.equals("min_bundle_instances"))
			{
				error=false;
				// An empty string clears the count and skips the number check.
				if(propValue.equals(""))
				{
					result.put("min_bundle_instances",propValue);
					continue;
				}
				try
				{
					int param = new Integer(propValue).intValue();
					if (param < 0 ) error = true;
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("min_bundle_instances", propValue, errorIndicator);					
				}
				else
					result.put("min_bundle_instances",propValue);				
			}
			else
			if(propName.equals("max_bundle_instances"))
			{
				error=false;
				if(propValue.equals(""))
				{
					result.put("max_bundle_instances",propValue);
					continue;
				}
				try
				{
					int param = new Integer(propValue).intValue();
					// Unlike max_cluster_size, zero is accepted here.
					if (param < 0 ) error = true;
				}
				catch(NumberFormatException e)
				{
					error = true;					
				}				
				if(error)
				{
					logIllegalPropertyValue("max_bundle_instances", propValue, errorIndicator);					
				}
				else
					result.put("max_bundle_instances",propValue);				
			}
			else
			{
				// Any other known bundle key is ignored and keeps its old value.
				continue;
			}
		}
		//compare min and max bunle count
		String smin = result.getProperty("min_bundle_instances");
		String smax = result.getProperty("max_bundle_instances");
		// The null tests cover keys missing from both result and oldProps. When min exceeds max,
		// max is reset to the bundle default, which setDefaultValues makes empty, not to the old
		// value as the cluster check does.
		if(smin != null && smax != null && ! smin.equals("") && ! smax.equals(""))
		{
			try
			{
				int imin = new Integer(smin).intValue();
				int imax = new Integer(smax).intValue();
				if(imin > imax)
				{
					logIllegalPropertyValue("max_bundle_instances", smax, errorIndicator);
					result.put("max_bundle_instances",DBService.bundleDefaultProperties.getProperty("max_bundle_instances"));
				}
			}
			catch(NumberFormatException e)			
			{ }
		}
		return(result);		
	}

  	/**
  	 * This method logs an error with illegal property value
  	 * @param propName
  	 * @param propertyValue
  	 * @param counter
  	 */
  	public void logIllegalPropertyValue(String propName, String propertyValue,PropertiesError counter)
  	{
  		String errorMessage=null;
		// Directory and user name are rejected only for being already set, so they get a different
		// message that omits the value.
		if(propName.equals("com.ibm.lwi.ha.container.dir") || propName.equals("com.ibm.lwi.ha.container.user.name"))
		{
			errorMessage="Illegal operation: Property "+propName+" already defined and cannot be changed.!!.";	
		}
		else
			errorMessage="Illegal value: "+propertyValue+" for property: "+propName+"!!.";
		if (LOGGER.isLoggable(Level.SEVERE)) 
		{
            LOGGER.logp(Level.SEVERE, CLASS_NAME, "", errorMessage);
		}		
		// Each call raises the counter once and adds the message to counter.rc, so callers can
		// read both the count and the messages after a check.
		counter.incErrorCounter();
		counter.rc.addErrorMessage(errorMessage);        
  	}

  	/**
  	 * log an error with illegal property name
  	 * @param propName
  	 * @param counter
  	 */
  	public void logIllegalPropertyName(String propName,PropertiesError counter)
  	{
  		String errorMessage=null;
		errorMessage="Illegal property name: "+propName+"!!";	
		if (LOGGER.isLoggable(Level.SEVERE)) 
		{
            LOGGER.logp(Level.SEVERE, CLASS_NAME, "", errorMessage);
		}		
		// Uses the same counter and message list as logIllegalPropertyValue, so illegal names and
		// illegal values add up in one total.
		counter.incErrorCounter();
		counter.rc.addErrorMessage(errorMessage);        
  	}
  	
  	/**
  	 * get list of defined cluster names (only one)
  	 * @param em
  	 */
  	public ArrayList<String> getCLusterNames(EntityManager em)
	{
  		ArrayList<String> clusterNames=new ArrayList<String>();
  		ClusterInfo target=null;
		Query getNode = em.createQuery("select c from ClusterInfo c");
		List<ClusterInfo> cList = getNode.getResultList();
		// Reads at most one row, so the list holds zero or one name.
		if(!cList.isEmpty())
		{
			target=cList.get(0);
			clusterNames.add(target.getClusterName() );
		}
		return(clusterNames);
	}
  	
  	/**
  	 * Generate error message when exceeding transaction retries
  	 * @param method
  	 * @param retryCount
  	 */
	public static void logRollBackError(String method, int retryCount)
	{
		// The retry count in the message is the number of rollbacks, which equals
		// transactionMaxTries when called from checkBootStrapSetConsistency.
		if (LOGGER.isLoggable(Level.SEVERE)) {
			LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "\n****** Transaction rolled back "+ retryCount+ 
				" times. Transaction aborted!!!");
		}		
	}
  	
  	/**
  	 * Generate warning message when a transaction is rolled back and retried
  	 * @param method
  	 * @param retryCount
  	 */
	public static void logRollBackWarning(String method, int retryCount)
	{
		// Logged at WARNING for each rollback that will be retried.
		if (LOGGER.isLoggable(Level.WARNING)) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, method, 
				"\n****** Transaction rolled back. Retrying: "+ retryCount);
		}		
	}
  	
	/**
	 * This method returns hashmap of bundles with pair {k=bundle Name : v=container running it} 
	 * @param em
	 */
	public HashMap<String,String> getBundlesInfo(EntityManager em)
	{
		HashMap<String, String> map = new HashMap<String, String> ();
		Query bundles = em.createQuery("select b from Bundle b");
		List<Bundle> bList = bundles.getResultList();
		// An empty table returns the empty map at once; the loop below would give the same result.
		if(bList.isEmpty()) 
			return (map);
		for(Bundle b : bList)
		{
			// The value is whatever the bundle's active container holds, the name that
			// setNewActive stores.
			map.put(b.getName(), b.getActiveOnContainer());
		}
		return(map);	
	}	
	
	/**
	 * repeats a string x, y times
	 */
    public String repeat(String x, int y)
    {
    	StringBuilder result = new StringBuilder(x);
    	// Pre-decrement makes the loop append y minus 1 more copies. Example: repeat("ab", 3)
    	// gives "ababab". For y of 1, 0 or less, x is returned once.
    	while(--y > 0)
    	{
    		result.append(x);
    	}
    	return(result.toString());
    }   
}
