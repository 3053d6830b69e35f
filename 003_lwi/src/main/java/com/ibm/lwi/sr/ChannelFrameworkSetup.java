package com.ibm.lwi.sr;

import com.ibm.websphere.channel.framework.FlowType;
import com.ibm.ws.buffermgmt.impl.WsByteBufferPoolManagerImpl;
import com.ibm.ws.channel.framework.impl.ChannelFrameworkImpl;
import com.ibm.ws.channel.framework.impl.Config;
import com.ibm.ws.tcp.channel.impl.TCPChannelFactory;
import com.ibm.wsspi.channel.framework.ChannelFramework;
import com.ibm.wsspi.channel.framework.VirtualConnectionFactory;
import com.ibm.wsspi.channel.framework.exception.ChainException;
import com.ibm.wsspi.channel.framework.exception.ChainGroupException;
import com.ibm.wsspi.channel.framework.exception.ChannelException;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class sets up the channel framework used for the connections between the nodes.<br>
 * It creates the inbound TCP/Unicast chain and an outbound TCP chain,
 * and exposes the framework objects through the rmmHash.
 */

public class ChannelFrameworkSetup {

	/**
	 * The configuration for the framework
	 */
	public static Config _configuration = null;
	/**
	 * WS-Sibus framework
	 */
	public static ChannelFramework _channelFramework = null;
	
	/**
	 * WS-Sibus framework
	 */
	public static ChannelFrameworkImpl _framework = null;
	/**
	 * The factory to create tcp connection
	 */
	private static VirtualConnectionFactory _tcpVirConFactory;
	/**
	 * A hash object with is given to the SR engine to instantiate and access different
	 * required objects 
	 */
	public static HashMap<String, Object>rmmHash;
	/**
	 * The name of the object in the rmmHash that returns the SRChannelFramework
	 */
	public static final String CF_OBJECT          = "ChannelFrameWorkObject";
	/**
	 * The name of the object in the rmmHash that returns the factory for tcp connections
	 */
	public static final String CF_TCP_CHANNEL_VCF = "TcpChannelVCF";
	/**
	 * The java class of the tcp channel factory
	 */
	private static final String TCP_CHANNEL_FACTORY_NAME = "com.ibm.ws.tcp.channel.impl.TCPChannelFactory";
	/**
	 * The java class of the LWI channel
	 */
	private static final String RUM_CHANNEL_FACTORY_NAME = "com.ibm.rmm.ptl.tchan.receiver.RumChannelFactory";
	/**
	 * The name of the SR Unicast channel
	 */
	private static final String RUM_CHANNEL_NAME = "UnicastChannel";
	/**
	 * The name of the SR TCP channel
	 */
	private static final String TCP_CHANNEL_NAME = "TCP";  
	/**
	 * The name of the LWI SR unicast inbound chain
	 */
	public static final String SR_CHAIN_NAME   = "UnicastChain";  
	/**
	 * The TCP channel properties
	 */
	static Properties TCP_CHANNEL_PROPERTIES;
	/**
	 * The LWI channel properties
	 */
	static Properties RUM_CHANNEL_PROPERTIES;
	/**
	 * Channel weights for sorting in chain
	 */
	private static final int  TCP_CHANNEL_WEIGHT = 1;
	/**
	 * Equal weights leave the chain order to SR_CHAIN_CHANNELS.
	 */
	private static final int  RUM_CHANNEL_WEIGHT = 1; 
	/**
	 * The type of the SR chain
	 */
	private static final FlowType SR_CHAIN_TYPE  =  FlowType.INBOUND;
	/**
	 * The channels involved in the SR chain in the order of traversing the chain 
	 */
	private static final String[] SR_CHAIN_CHANNELS = new String[2];
	/**
	 * Fixes the inbound order: TCP first, then the Unicast channel on top of it.
	 */
	static
	{
	    SR_CHAIN_CHANNELS[0] = TCP_CHANNEL_NAME;
	    SR_CHAIN_CHANNELS[1] = RUM_CHANNEL_NAME;
	}
	
    /** The Class object for this class. */
    final static Class<ChannelFrameworkSetup> CLASS   = ChannelFrameworkSetup.class;
    /** The name of the class associated with the Class object. */
    final static String CLASS_NAME = CLASS.getName();
    /** The Logger to use for trace messages. */
    final static Logger LOGGER     = Logger.getLogger(CLASS.getPackage().getName());


    /**
     * This instance method initialize the transport layer environment for LWI
     * 
     * @param localPort        The port on which the LWI will be listening
     */
    public ChannelFrameworkSetup (String localPort)
    {
    	String outboundTcpChainName = "RUM-TCP-CHAIN";
    	String TCP_OUT = "RUM-TCP";
    	String tcp[] = {TCP_OUT};
    	rmmHash   = new HashMap<String, Object> ();
    	// The properties are rebuilt per instance; loadConfiguration reads them, so it must run
    	// after this.
    	TCP_CHANNEL_PROPERTIES = new Properties();
        RUM_CHANNEL_PROPERTIES = new Properties();
        
      //inactivityTimeout set to 0 (never timeout).
        TCP_CHANNEL_PROPERTIES.setProperty("hostname", "*");
        // A timeout of 0 means idle TCP connections are never closed.
        TCP_CHANNEL_PROPERTIES.setProperty("inactivityTimeout", "0");	
		try
		{
	        // Creates the framework with the inbound TCP and Unicast channels and the inbound
	        // chain before that chain is initialized.
	        _channelFramework      = loadConfiguration(localPort);
		      
			_channelFramework.initChain(SR_CHAIN_NAME);

			// The outbound channel gets no properties and takes the outbound ordinal as its
			// weight.
			_channelFramework.addChannel(TCP_OUT, TCPChannelFactory.class, null, FlowType.OUTBOUND.getOrdinal());
					
			_channelFramework.addChain(outboundTcpChainName, FlowType.OUTBOUND, tcp);
			
		    // The factory is only valid after the outbound chain is added.
		    _tcpVirConFactory = _channelFramework.getOutboundVCFactory(outboundTcpChainName);
						
		    // Now to finalize the hash object for returning to the SR
		    rmmHash.put (CF_OBJECT,          _channelFramework);
		    rmmHash.put (CF_TCP_CHANNEL_VCF, _tcpVirConFactory);
						
		} 
		catch (Exception e) 
		{
			if (LOGGER.isLoggable(Level.SEVERE))
            {
                LOGGER.logp(Level.SEVERE,
                        CLASS_NAME,
                        "ChannelFrameworkSetup",
                        "Failed to set up ChannelFramework connection using port: " + localPort,
                        e);
            }
			// Any setup failure ends the whole process; no partial framework is left in use.
			System.exit(1);
		}
    }
    
    
    /**
     * Creates the channel framework and adds the TCP and Unicast channels
     * and the inbound SR chain that links them.<br>
     * The returned object is the ChannelFrameworkImpl instance, which is also kept
     * so that it can be destroyed later.
     * 
     * @param  port  The port that will be used for the tcp connection 
     */
    public static ChannelFramework loadConfiguration (String port) throws Exception
    {
    	String channel_prop_property_name = "port";
        _configuration = new Config();   
        // Pool size passed to the framework configuration.
        _configuration.setPoolSize(1000);
        
        _framework     = new ChannelFrameworkImpl(_configuration);
        // Built for its side effect of setting up the buffer pool manager the channels use.
        new WsByteBufferPoolManagerImpl(new Properties());
        
        Class cl = Class.forName(TCP_CHANNEL_FACTORY_NAME);

        // The same port is given to both the TCP and the Unicast channels.
        TCP_CHANNEL_PROPERTIES.setProperty(channel_prop_property_name,    port); 
        _framework.addChannel(TCP_CHANNEL_NAME,  cl,                TCP_CHANNEL_PROPERTIES, TCP_CHANNEL_WEIGHT);
        
        cl = Class.forName(RUM_CHANNEL_FACTORY_NAME);
        RUM_CHANNEL_PROPERTIES.setProperty(channel_prop_property_name,    port); 
        _framework.addChannel(RUM_CHANNEL_NAME,  cl,                RUM_CHANNEL_PROPERTIES, RUM_CHANNEL_WEIGHT);
        
        // The chain can only be added after both named channels exist.
        _framework.addChain(SR_CHAIN_NAME, SR_CHAIN_TYPE, SR_CHAIN_CHANNELS);
        return _framework;
    }
    
    /**
     * This method release all the resources allocated by the Channel framwork.
     * Basically it is a mapping of commands to close the chain and destroy the channel framework.
     * 
     */
    public static void CloseCHFW ()
    {
    	try 
    	{
        	// Order matters: the chain is stopped and destroyed before its channels are removed,
        	// and the framework is cleared last.
        	_framework.stopChain(SR_CHAIN_NAME, 0L);
        	_framework.destroyChain(SR_CHAIN_NAME);
        	_framework.removeChannel(RUM_CHANNEL_NAME);
        	_framework.removeChannel(TCP_CHANNEL_NAME);
        	_framework.clear();
        	_framework.destroy();
        	// The statics are only reset when every step succeeded; on failure they keep their old
        	// values.
        	_framework = null;
        	_channelFramework = null;
        	_configuration = null;
	        _tcpVirConFactory = null;
	    	rmmHash   = null;
    	}
        catch (ChannelException e)
        {            
          printError (e);                       
        }        
        catch (ChainException e)
        {             
          printError (e);                       
        }
        catch (ChainGroupException e)
        {
            printError (e);                      
        }        
    }
    
    
    /**
     * This method logs the caught exception
     * 
     * @param e         The Exception to log
     */
    static void printError (Exception e)
    {        
        if (LOGGER.isLoggable(Level.SEVERE))
        {
            LOGGER.logp(Level.SEVERE,
                        CLASS_NAME,
                        "CloseCHFW",
                        "Failed to close CHFW",e);
        }

    }
}
