package com.ibm.lwi.sr;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.directstreams.IncomingStreamFilterImpl;
import com.ibm.lwi.directstreams.MessageListenerImpl;
import com.ibm.lwi.directstreams.RemoteReceiverEventListenerImpl;
import com.ibm.lwi.directstreams.StreamTransmitterEventListener;
import com.ibm.lwi.hacore.UpdateMembership;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.error.SRInitializationException;
import com.ibm.pulsar.trace.TraceWriter;
import com.ibm.pulsar.trace.Tracer;
import com.ibm.sr.MembershipListener;
import com.ibm.sr.MembershipService;
import com.ibm.sr.MessageListener;
import com.ibm.sr.SR;
import com.ibm.sr.SRFactory;
import com.ibm.sr.config.MembershipServiceConfig;
import com.ibm.sr.config.SRConfig;
import com.ibm.sr.directstreams.DirectStreamSetReceiver;
import com.ibm.sr.directstreams.DirectStreamSetReceiverConfig;
import com.ibm.sr.directstreams.DirectStreamSetReceiverEventListener;
import com.ibm.sr.directstreams.DirectStreamTransmitter;
import com.ibm.sr.directstreams.DirectStreamTransmitterConfig;
import com.ibm.sr.directstreams.DirectStreamTransmitterEventListener;
import com.ibm.sr.exceptions.IllegalConfigException;
import com.ibm.sr.exceptions.IllegalParameterException;
import com.ibm.sr.exceptions.NetworkingInitException;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.samples.basic.SimpleLogWriter;
import com.ibm.wsspi.channel.framework.exception.ChainException;
import com.ibm.wsspi.channel.framework.exception.ChannelException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Started as a thread. The constructor binds SR to the first usable local address, and run() then
 * builds the membership service and stream receiver on top of it; if any of those steps fails, SR
 * is closed again.
 */
public class SrInitializer extends Thread 
{
	private static TraceWriter writer;
	private static final String defaultSrTraceFile = "../../logs/Sr_info.log";
	private SRConfig config;
	private static LWIAddressResolver addressResolver = null;
	private static SR sr = null;
	private static SRFactory factory;
	private Properties systemProperties = System.getProperties();

	private LinkedHashSet<String> bootstrap_set = new LinkedHashSet<String>();
	private LoggingSREventListener srEventListener;

	private MembershipService membership_service = null;
	private MembershipServiceConfig conf = null;

	private static ChannelFrameworkSetup cf = null;

	private static boolean useCHFW = false;
	private static boolean debugSR = false;
	public static Lock waitForUpdateMembership;
	public static Lock waitForReceiver;

	// We keep high level info for the node
	// Specify IP, cport, etc.
	private static BsEntry srNode = null;

	private static DirectStreamSetReceiver streamReceiver;
	private static DirectStreamTransmitter streamTransmitter;

	/**
	 * Read once when the class loads, so Activator must already hold the DB service by the time
	 * this class is first touched.
	 */
	private static DBService _dbService = Activator.getDBService();

	static final Class<SrInitializer> CLASS = SrInitializer.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
	
	static boolean stopPrintError = false;

	/** Key to "Heartbeat interval in milliseconds", value type: Integer in String format */
	public static final String HEARTBEAT_INTERVAL_MILLIS_KEY = "sr.comm.HeartbeatIntervalMillis";  //$NON-NLS-1$

	/** Key to "Max number of heartbeat misses", value type: Integer in String format */
	public static final String HEARTBEAT_NUM_CAN_MISS_KEY = "sr.comm.HeartbeatNumCanMiss"; //$NON-NLS-1$

	/** Key to "Connect timeout in milliseconds", value type: Integer in String format */
	public static final String CONNECT_TIMEOUT_MILLIS_KEY  = "sr.comm.ConnectTimeoutMillis"; //$NON-NLS-1$
    
	/** 
	 * Value for connect timeout in milliseconds (5000).
	 */ 
	public static final String CONNECT_TIMEOUT_MILLIS_VALUE = "5000"; //$NON-NLS-1$

	public SrInitializer() throws SRInitializationException
	{
		String bus = systemProperties.getProperty("com.ibm.lwi.ha.sr.bus", "sr.bus");  //$NON-NLS-1$//$NON-NLS-2$
		// Without a consistent bootstrap set the constructor returns early: the locks stay null
		// and srNode stays unset, so run() builds nothing and closeSR() would fail on the null
		// locks.
		if ( _dbService.dbConsistentBsSet() == false)
		{
			return;
		}
		waitForUpdateMembership = new Lock();
		waitForReceiver = new Lock();
		Properties containerProperties = setContainerProperties();
		// Trace output goes to a file relative to the working directory. debugSR has just been set
		// from the cluster properties by setContainerProperties().
		SRLogControl(debugSR, defaultSrTraceFile);
		try 
		{
			// The resolver shares bootstrap_set with the SR created later, so both see the same
			// set of node names.
			addressResolver = new LWIAddressResolver(bootstrap_set);
		} 
		catch (Exception e) 
		{
			throw new SRInitializationException(e);
		}
		
		/*
		 *  -- Start SR --
		 */
		String local_ipAddress = null;
		srNode = null;
		boolean success = false;
		// Get node name and its addresses
		InetAddress host = null;
		String nodeName = null;
		InetAddress[] ip = {};
		try 
		{
			host = InetAddress.getLocalHost();
			nodeName = host.getHostName();
			ip = InetAddress.getAllByName(nodeName);
			// Each entry of found is either its own index into ip or -1 when no local interface
			// owns that address. The whole array is null when nothing matched.
			int[] found = validateAddress(ip);
			
			// If we found no valid address, then give up
			if (found == null) {
				srNode = null;
				return;
			}
			// Loop until SR is set on any of the ipAddress
			int size = found.length;
			// Tries each local address in order and stops at the first one where SR is set up. For
			// example, with found = {-1, 1}, only ip[1] is tried.
			for (int i = 0; i < size; i++) 
			{
				// skip addresses without a local interface
				if (found[i] < 0)
					continue;
				local_ipAddress = ip[found[i]].getHostAddress();
				try 
				{
					success = setSr(containerProperties, local_ipAddress, nodeName, bus);
				}
				catch (NetworkingInitException e)
				{
					// A networking failure is only logged on the last index. Because of that, a
					// failure on an earlier address falls through silently if every later entry is
					// -1.
					if (i < size-1) 
					{
						// Keep trying till last iteration
						continue;
					}
					if (LOGGER.isLoggable(Level.SEVERE))
					{
						LOGGER.logp(Level.SEVERE, CLASS_NAME, "configAndSetSR", "Failed to created SR config object!", e);  //$NON-NLS-1$//$NON-NLS-2$ 
					}
					success = false;
				}

				if (success) {
					return;
				} 
				else {
					// Reset values
					srNode = null;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new SRInitializationException(e.getMessage(), e);
		}
	}

	public void run() 
	{
		// srNode is non-null only when setSr() returned true for some address.
		boolean build_Membership = srNode != null; //-determine whether SR has been set up on a local address
		// create Membership service
		membership:
		if (build_Membership) 
		{
			MembershipListener membershipListener = new MembershipListenerImpl();
		    try
		    {
		    	conf = factory.createMembershipServiceConfig(new Properties());
		    } 
		    catch (SRException e)
		    {
		    	if (LOGGER.isLoggable(Level.SEVERE))
				{
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "SrInitializer.run()", "Failed to created Membership config object on node: " + srNode.cName, e);  //$NON-NLS-1$//$NON-NLS-2$ 
				}
		    	build_Membership = false;
		    	// The labelled break jumps to the cleanup below while keeping the rest of the
		    	// block unindented.
		    	break membership;
		    }
			try 
		    {
	    		membership_service = sr.createMembershipService(conf, membershipListener);
		    } 
		    catch (SRException e)
		    {
		    	if (LOGGER.isLoggable(Level.SEVERE))
				{
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "SrInitializer.run()", "Failed to created Membership Service on node: " + srNode.cName, e);  //$NON-NLS-1$//$NON-NLS-2$ 
				}
				build_Membership = false;
				break membership;
			}
			//CreateStreamReceiver
			try 
			{
				createStreamReceiver();
			} 
			catch (SRInitializationException e) 
			{
				// The exception is constructed but never thrown; only the flag change below has an
				// effect.
				new SRInitializationException(e);
				build_Membership = false;
			}
		}
		if (!build_Membership)
		{
			if (membership_service != null)
				membership_service = null;
			if (conf != null)
				conf = null;
			// close SR resource
			UpdateMembership.Stop();
			if (sr != null) 
			{
				try 
				{
					sr.close();
				} 
				catch (SRException e) 
				{
					if (LOGGER.isLoggable(Level.SEVERE))
					{
						LOGGER.logp(Level.SEVERE, CLASS_NAME, "configAndSetSR", "Failed to properly close SR", e);  //$NON-NLS-1$//$NON-NLS-2$ 
					}
				}
			}
		}
	}
	
	private boolean setSr(Properties containerProps, String ipAddress, String nodeName, String bus) throws NetworkingInitException, SRInitializationException
	{
		boolean success = true;
		// Use host name as default container name
		if (containerProps.get("com.ibm.lwi.ha.container.name") == null) 
		{
			containerProps.put("com.ibm.lwi.ha.container.name", nodeName); 
		}
		containerProps.put("com.ibm.lwi.ha.container.ip", ipAddress); 
		// createSrNode() may return null when the DB insert fails, so srNode.cName just below
		// would then fail.
		srNode = createSrNode((String) containerProps.get("com.ibm.lwi.ha.container.name"), containerProps); 
		factory = SRFactory.getInstance();
		srEventListener = new LoggingSREventListener(srNode.cName, "0");

		Properties prop = new Properties();
		prop.setProperty("sr.NodeName", srNode.cName);  //$NON-NLS-1$
		prop.setProperty("sr.BusName", bus);   //$NON-NLS-1$
		prop.setProperty("sr.comm.NetworkInterface", srNode.ipAddress);  //$NON-NLS-1$      
		prop.setProperty("sr.comm.TCPReceiverPort", srNode.cPort);  //$NON-NLS-1$
		prop.setProperty("sr.StatisticsEnabled","false");   //$NON-NLS-1$//$NON-NLS-2$
		prop.setProperty("sr.topology.WarmUpInterval", "0");//$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("sr.topology.FastHighConnectivityMode", "true");//$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("sr.membership.SuspicionThreshold", "1");//$NON-NLS-1$ //$NON-NLS-2$
		// The heartbeat interval reuses the connect-timeout value, 5000 ms. With 6 allowed misses,
		// a silent peer is noticed after about 30 s.
		prop.setProperty(SrInitializer.HEARTBEAT_INTERVAL_MILLIS_KEY, SrInitializer.CONNECT_TIMEOUT_MILLIS_VALUE);
		prop.setProperty(SrInitializer.HEARTBEAT_NUM_CAN_MISS_KEY, "6");//$NON-NLS-1$
		prop.setProperty(SrInitializer.CONNECT_TIMEOUT_MILLIS_KEY, SrInitializer.CONNECT_TIMEOUT_MILLIS_VALUE);
		// Save ip address
		prop.setProperty( "ipAddress", ipAddress );
		// A false result here is what makes the constructor go on to the next address.
		success = configAndSetSR(prop);
		
		HaRegistryCacheService rcs = Activator.getHaRegistryCacheService();
		if (LOGGER.isLoggable(Level.WARNING))
		{
			LOGGER.logp(Level.WARNING, CLASS_NAME, "setSr", "Using HAM version: " + rcs.getVersion());  //$NON-NLS-1$//$NON-NLS-2$
		}
		
		return success;
	}

	/**
	 * Besides building the container properties, this also sets the static debugSR and useCHFW
	 * flags from the cluster properties. An empty cluster property set leaves both flags as they
	 * were.
	 */
	private Properties setContainerProperties() 
	{
		Properties result = new Properties();
		// set container name first
		String temp = null;
		Properties clusterProperties = _dbService.dbgetClusterProperties();
		if (!clusterProperties.entrySet().isEmpty())
		{
			temp = clusterProperties.getProperty("com.ibm.lwi.ha.sr.debug");
			if (null != temp)
			{
				if (temp.equals("true"))
				{
					debugSR = true;
				}
				else
				{
					debugSR = false;
				}
			}
			temp = clusterProperties.getProperty("com.ibm.lwi.ha.use.chfw"); 
			if (null != temp)
			{
				if (temp.equals("true"))
				{
					useCHFW = true;
				}
				else
				{
					useCHFW = false;
				}
			}
		}
		temp = systemProperties.getProperty("com.ibm.lwi.ha.container.name"); 
		if (null != temp && temp.length() > 0)
			result.put("com.ibm.lwi.ha.container.name", temp); 
		// set port
		temp = systemProperties.getProperty("com.ibm.lwi.ha.container.port");  
		if (null != temp && temp.length() > 0)
			result.put("com.ibm.lwi.ha.container.port", temp);  
		else
			result.put("com.ibm.lwi.ha.container.port", "10000");  
		// set dir
		temp= systemProperties.getProperty("com.ibm.lwi.ha.container.dir");  
		if (null != temp && temp.length() > 0)
			result.put("com.ibm.lwi.ha.container.dir", temp);
		// set user name
		temp= systemProperties.getProperty("com.ibm.lwi.ha.container.user.name");  
		if (null != temp && temp.length()> 0) 
			result.put("com.ibm.lwi.ha.container.user.name", temp);  
		temp = systemProperties.getProperty("com.ibm.lwi.ha.router.truststore.path");     
		// The truststore and keystore entries are copied even when they are empty strings, unlike
		// the container entries above.
		if (null != temp)
			result.put("com.ibm.lwi.ha.router.truststore.path", temp);  
		temp = systemProperties.getProperty("com.ibm.lwi.ha.router.truststore.password");      
		if (null != temp)
			result.put("com.ibm.lwi.ha.router.truststore.password", temp);     
		temp = systemProperties.getProperty("com.ibm.lwi.ha.router.keytstore.password");    
		if (null != temp)
			result.put("com.ibm.lwi.ha.router.keytstore.password", temp);  
		temp = systemProperties.getProperty("com.ibm.lwi.ha.router.keystore.path");  
		if (null != temp)
			result.put("com.ibm.lwi.ha.router.keystore.path", temp);  
		return result;
	}

	private int[] validateAddress(InetAddress[] addresses) 
	{

		// The result has the same length as the input so that its indexes line up with addresses.
		int result[] = new int[addresses.length]; // make result array_size of addresses size
		NetworkInterface localInterface = null;
		boolean anyValid = false;

		// looping through via addresses
		for (int i = 0; i < addresses.length; i++) 
		{
			try 
			{ // then find interface of each address
				localInterface = NetworkInterface.getByInetAddress(addresses[i]);
				// if no interface for address / => Not valid address
				if (localInterface == null) {
					result[i] = -1;
				} 
				else 
				{
					// add only valid address index to result
					result[i] = i;
					anyValid = true;
				}
			} 
			catch (SocketException e) 
			{
				// An address that throws here keeps the array default 0, which is not negative, so
				// the caller will treat it as index 0.
				printValidationError(e);
			}
		}
		// after Loop, check if we have found any valid address
		if (!anyValid) 
		{
			// we did not found any valid address on localhost and so we are not
			// going to setup/build/create SR /=> create SR failed and log message
			if (LOGGER.isLoggable(Level.SEVERE))
			{
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "SrInitializer", "Could not find Ip Address as one of local machine network interface.!!!");  //$NON-NLS-1$//$NON-NLS-2$
			}
			result = null;
		}
		return result;
	}
	private void printValidationError(Exception e) 
	{
		if (LOGGER.isLoggable(Level.SEVERE))
		{
			LOGGER.logp(Level.SEVERE, CLASS_NAME, "SrInitializer", "IpAddress validation failed!!!", e);  //$NON-NLS-1$//$NON-NLS-2$
		}
	}
	/*
	 * closeSR will try to close any commnucation between SR and its peers.
	 * it finally tries to close SR 
	 */
	public static void closeSR() 
	{
		//Close Communication Channel
		if (useCHFW)
		{
			ChannelFrameworkSetup.CloseCHFW();

		}
		// if no membership update has been counted so far, wait for it
		synchronized(waitForUpdateMembership) // the count is read under the lock, so a notify before wait() is not lost
		{
			if (waitForUpdateMembership.count==0)
			{
				try
				{
					waitForUpdateMembership.wait();// waits until notified
				}
				catch(InterruptedException e){};
			}
		}
		// if the receiver has not been counted so far, wait for it
		synchronized(waitForReceiver) // the count is read under the lock, so a notify before wait() is not lost
		{
			if (waitForReceiver.count==0)
			{
				try
				{
					waitForReceiver.wait();// waits until notified
				}
				catch(InterruptedException e){};
			}
		}	
		try
		{
			if (streamReceiver != null)
				streamReceiver.close();
			if (sr != null)
				sr.close();			// close SR, all its resources
		}
		catch (SRException e)
		{
			e.printStackTrace();
		}
	}

	// ===========================================================================
	// Define SR boot strap, bus, chassis name, create SR config
	// and register default event listener
	// ===========================================================================
	private boolean configAndSetSR(Properties prop) throws NetworkingInitException 
	{
		// Config and starts SR
		String method = "configAndSetSR";  //$NON-NLS-1$
		boolean result = true;

		// Create SR config and build SR
		String containerName = prop.getProperty("sr.NodeName");  //$NON-NLS-1$
		Properties rmmProperties = null;
		String[] initialAttributeSet = new String[0];
		// A system property overrides the cluster setting from setContainerProperties(). Any value
		// other than "true" or "false" is only warned about, and the earlier setting is kept.
		String propertyValue = systemProperties.getProperty("com.ibm.lwi.ha.use.chfw"); //$NON-NLS-1$
		// check to see whether we are debugging (useCHFW = true)
		if (propertyValue != null) 
		{
			if (propertyValue.equals("true")) 
			{
				useCHFW = true;
			} 
			else if (propertyValue.equals("false")) 
			{
				useCHFW = false;
			} 
			else if (LOGGER.isLoggable(Level.WARNING))
					LOGGER.logp(Level.WARNING, CLASS_NAME, method,
							"Illegal value " + propertyValue + " specified for CHFW debugging."); 
		}
		rmmProperties = new Properties();
		try 
		{
			if (useCHFW)		// Create CHFW 
			{
				// The channel framework must exist before createSRConfig(), because its rmmHash is
				// passed to it.
				cf = new ChannelFrameworkSetup(srNode.cPort);
				rmmProperties.setProperty("UnicastTransportType", "TCPChannel"); 
				rmmProperties.setProperty("UnicastServerSocketPort",srNode.cPort); 
				// add the HashTables for SR use
				config = factory.createSRConfig(prop, rmmProperties, ChannelFrameworkSetup.rmmHash); 
			} 
			else 
			{
				config = factory.createSRConfig(prop);
			}
			sr = factory.createSR(config, srEventListener, addressResolver, bootstrap_set);
			sr.setAttributeSet(initialAttributeSet);		// sets basic attributes
			if (useCHFW)
			{
				// The chain is started only after SR has been created on it.
				ChannelFrameworkSetup._channelFramework.startChain("UnicastChain");  
			}
			double SrVersion = (double)SRFactory.getSRVersion();
			if (LOGGER.isLoggable(Level.WARNING))
				LOGGER.logp(Level.WARNING, CLASS_NAME, "configAndSetSR", "Using SR version: " + SrVersion); 
		} 
		catch (IllegalConfigException e) 
		{
			// Any config or network error ends with false instead of an exception, so the caller
			// moves on to the next address.
			result = printError(e,containerName);
		} 
		catch (IllegalParameterException e) 
		{
			result = printError(e,containerName);
		} 
		catch (SRException e) 
		{
			result = printError(e,containerName);
		} catch (ChannelException e) {
			result = printError(e,containerName);
		} catch (ChainException e) {
			result = printError(e,containerName);
		}
		return result;
	}
	private boolean printError(Exception e, String name) 
	{
		// Only the first failure is logged; the flag is static, so this holds for every later call
		// in the process.
		if (stopPrintError == true)
			return false;
		if (LOGGER.isLoggable(Level.SEVERE))
		{
			LOGGER.logp(Level.SEVERE, CLASS_NAME, "configAndSetSR", "Failed to created SR config object for container: " + name + ". Check local IP and Port\n\n", e); 
		}
		stopPrintError = true;
		return false;
	}
	
	public static String getContainerName() 
	{
		// Throws NullPointerException if no SR node was ever set up.
		return srNode.cName;
	}

	public static LWIAddressResolver getAddressResolver() 
	{
		return addressResolver;
	}

	public static SR getSR() 
	{
		return sr;
	}

	public static SRFactory getSRFactory() 
	{
		return factory;
	}

	/**
	 * Reuses or updates the bootstrap entry for name. If the name is new, it is added to the DB
	 * and the resolver. Returns null only when the DB insert fails.
	 */
	private BsEntry createSrNode(String name, Properties prop) throws SRInitializationException 
	{
		BsEntry result = null;

		String ipAddress = prop.getProperty("com.ibm.lwi.ha.container.ip");  //$NON-NLS-1$
		String cPort = prop.getProperty("com.ibm.lwi.ha.container.port");  //$NON-NLS-1$

		// first we check if node is already in the bootstrap set
		result = checkBsEntry(name, ipAddress, cPort, prop);
		// if null, then add node
		if (result == null) 
		{

			prop.put("com.ibm.lwi.ha.container.ip", ipAddress 	);  //$NON-NLS-1$
			prop.put("com.ibm.lwi.ha.container.port", cPort); //$NON-NLS-1$

			// add node to db
			DBService.DbReturnCode rc = _dbService.dbInternalAddContainer(name, prop);
			if (rc.getErrorId() != DBService.DbReturnCodeKey.SUCCESS) 
			{
				return null;
			} 
			else 
			{

				// A new BsEntry is never null, so the check below always passes.
				result = new BsEntry(name, ipAddress, cPort);
				// if added , then update memory
				if (result != null) 
				{
					try 
					{
						// Update SR address resolver
						addressResolver.addNode(name, ipAddress, cPort);
					} 
					catch (NumberFormatException e) 
					{
						throw new SRInitializationException(e);
					} 
					catch (UnknownHostException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	private BsEntry checkBsEntry(String name, String ip, String port, Properties prop) {

		BsEntry result = null;
		// get Port and ipAddress of given name from address resolver
		String arPort = addressResolver.getPort(name);
		String arIp = addressResolver.getAddress(name);

		// check bootstrap set for given name
		if (bootstrap_set.contains(name)) 
		{
			// Compare Ip and port
			// if everything same then use the known entry
			if (ip.equals(arIp) && port.equals(arPort)) 
			{
				result = new BsEntry(name, arIp, arPort);
			} 
			else 
			{
				// For now, we allow interchangeable ip and/or ports
				addressResolver.updateNode(name, ip, port);
				result = new BsEntry(name, ip, port);
			}
			// Update stored container properties
			_dbService.dbInternalUpdateContainer(name, prop);
		}
		return result;
	}

	// Creates the direct stream set receiver on the SR
	private void createStreamReceiver() throws SRInitializationException 
	{
		Properties receiverProps = new Properties();
		DirectStreamSetReceiverConfig receiverConfig = null;
		try 
		{
			receiverConfig = factory.createDirectStreamSetReceiverConfig(receiverProps);
		} 
		catch (IllegalConfigException e) 
		{
			throw new SRInitializationException(e);
		} 
		catch (SRException e1) 
		{
			if (LOGGER.isLoggable(Level.SEVERE)) 
			{
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "createStreamReceiver", "Failed to created Streamm Receiver on node: " + srNode.cName, e1);
			}
		}
		DirectStreamSetReceiverEventListener rcvEv = new RemoteReceiverEventListenerImpl("Rcv");    //$NON-NLS-1$
		MessageListener rcvMsg = new MessageListenerImpl();
		try 
		{
			streamReceiver = sr.createDirectStreamSetReceiver(receiverConfig,new IncomingStreamFilterImpl(), rcvMsg, rcvEv);
		} 
		catch (SRException e) 
		{
			throw new SRInitializationException(e);
		}
	}
	// After creating SR, we ask SR to create a Transmitter
	public static DirectStreamTransmitter createStreamTransmitter(String extName) throws SRInitializationException 
	{

		Properties transmitterProps = new Properties();
		DirectStreamTransmitterConfig transmitterConfig = null;
		// The bytes use the platform default charset, so the tag can differ between JVMs with
		// different defaults.
		byte[] extNameBytes = extName.getBytes();	 // create destination tag
		// Create  transmitter config,  && register/add default event listener
		transmitterProps.setProperty("sr.directstreams.type", new StringBuilder().append(DirectStreamTransmitterConfig.TransmitterType.ASYNC_WITH_APP_LEVEL_ACK)  //$NON-NLS-1$
				.toString());														
		// create stream transmitter config
		try 
		{
			transmitterConfig = factory.createDirectStreamTransmitterConfig(transmitterProps);
		} 
		catch (SRException e) 
		{
			throw new SRInitializationException(e);
		}
		DirectStreamTransmitterEventListener txEv = new StreamTransmitterEventListener("Tx");	                   //$NON-NLS-1$
	
		try 
		{
			// creating a transmitter to external container
			streamTransmitter = sr.createDirectStreamTransmitter(extName, extNameBytes,	transmitterConfig, txEv);
		} catch (SRException e) 
		{
			throw new SRInitializationException(e);
		}
		return streamTransmitter;
	}

		// start SR to log
	public static void SRLogControl(boolean start) 
	{
		if (start) 
		{
			Tracer.setLogLevel("com.ibm.sr", true, true, false);
		} 
		else 
		{
			Tracer.setLogLevel("com.ibm.sr", false, false, false);
		}
	}

	public static void SRLogControl(boolean start, String logFilename) 
	{

		try {
			writer = new SimpleLogWriter(logFilename); // start writing log to
			Tracer.setTrWriter(writer); // SR trace
		} catch (IOException e1) {
			// The exception is created but not thrown. If the log file cannot be opened, the
			// previous trace writer stays in place.
			new SRInitializationException(e1);
		}

		SRLogControl(start); // SR trace
	}

	// Define basic structures
	private class BsEntry 
	{
		private String cName;
		private String ipAddress;
		private String cPort;

		BsEntry(String name, String address, String port) 
		{
			cName = name;
			ipAddress = address;
			cPort = port;
		}
	}
	/**
	 * run() never changes count, so closeSR() waits unless other code raises count and notifies.
	 */
	public class Lock 
	{
		public int count = 0;
	}
}
