package com.ibm.lwi.hacoreservices;

import java.util.Properties;

/**
 * This interface must be implemented by all the new system components,
 * i.e. a NEW HA OSGi BUNDLE, (SR Scheduler, Wrapper Proxy, Event Engine...).
 * 
 *
 * In this manner the HA Core Bundle (HA Policy Watch Dog) will be able to set its
 * state and to exercise Check Sanity on every HA OSGi bundle.
 *
 * Every such bundles (that implements this interface) has to export it,
 * i.e. to register it in the OSGi repository under the name given by {@link #NAME}.
 * 
 * Using this interface, target bundle is required to notify HA Core Bundle of its supported modes of operation;
 * failure to provide list of supported modes of operation should result with that component considered incompliant
 * with HA core bundle.
 *  
 *  
 *  
 * Every UserApplication that is required to start at active mode has 
 * to provide an Interface that returns the HABundleActivityState values, even if, on its
 * configuration, it runs in  HABundleActivityState.ACTIVE mode only.
 * If a UserApplication is incapable of providing such support, it must be deployed in
 * such a way that it can run in any container of the cluster.
 * 
 * 
 *
 * Applications may implement the interface by extending the abstract class
 * <code>AbstractHaBundle</code>. A skeleton implementation of this interface,
 * which sets the field <code>mState</code>. 
 * 
 * <pre>
 * public class MyBundle extends AbstractHaBundle {
 *     protected void setToActive(Properties properties) throws RuntimeException {
 *         // code to transition the bundle to active mode
 *     }
 *     protected void setToPassive(Properties properties) throws RuntimeException {
 *         // code to transition the bundle to passive mode
 *     }
 * }
 * </pre>
 */

public interface HaBundleInterface {
	
	/**
	 * location of the Bundle implementing this interface; this must be this exact string
	 */
	public static final String NAME = HaBundleInterface.class.getName();
	
	
	/**
	 * Put this string in suppressTag attribute to suppress
	 * designated checks by the HA core bundle
	 */
	static final String SUPPRESS_WARNINGS = "suppressWarnings";
	
	/**
	 * 
	 * property name to convey HA compliant plus legacy information.
	 * 
	 * HA compliancy is indicated by values HA_MODE. Legacy is indicated by LEGACY
	 */
	public static final String HA_MODE = "ha_mode";

	/**
	 * possible value of HA_MODE property, indicating
	 * HA compliant suspension/resume feature support
	 */
	static final String LEGACY = "legacy";
	

	/** Operational state of HA enabled application */
	public static enum  HABundleActivityState {
		/**
		 * Only two states exist; AbstractHaBundle.setState switches on exactly these.
		 */
		PASSIVE, ACTIVE
	}

	
	/**
	 * This method is intended to set the desired state of the bundle.
	 * If the state is the same as the previous state, then the previous
	 * state is returned.
	 * 
	 * @param newState the desired state of the bundle
	 * @param properties properties to take into account, may be null
	 * @return state the previous state of the bundle.
	 */
	public HABundleActivityState setState(HABundleActivityState newState, Properties properties) throws RuntimeException;
	
	
	/**
	 * This method is intended to return the desired state of the bundle.
	 * 
	 * @return the desired state of the bundle
	 */
	public HABundleActivityState getState();

	
	/**
	 * This method is intended to associate properties with the bundle being registered.
	 * 
	 * @return the properties to register
	 */
	public Properties getPropertiesToRegister();
	
	
	/**
	 * This method is intended to exercise sanity checks on target bundle.
	 * Sanity checks may be self-imposed by target bundle and <i>must not
	 * disrupt its normal operations</i>.
	 * 
	 * I.e., it can monitor its subsystem and throw an exception to the HA Core Bundle
	 * about any local error conditions.
	 * 
	 * @return true if everything is okay and false if not
	 */
	public boolean checkSanity();
	
	
}
