package com.ibm.lwi.sr;

import com.ibm.lwi.dbservice.HaInternalBundles;
import com.ibm.lwi.hacoreservicesimpl.StreamTransmitterServiceImpl;

import java.util.HashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Hands the same shared transmitter service to internal bundles only; any other bundle gets an
 * exception.
 */
public class StreamTransmitterServiceImplFactory implements ServiceFactory {

	private final StreamTransmitterServiceImpl _streamTransmitterServiceImpl;
	private HashMap<String, String> internalBundles = null;

	class InternalBundles extends HaInternalBundles
	{
		public InternalBundles()
		{
			super();
		}
	}

	public StreamTransmitterServiceImplFactory(StreamTransmitterServiceImpl streamTransmitterServiceImpl) {

		super();
		this._streamTransmitterServiceImpl = streamTransmitterServiceImpl;
		// The allow-list is read once, when the factory is built. Bundles added to it later are
		// not seen.
		internalBundles = new InternalBundles().getInternalBundles(); 
	}

	/**
	 * Get a service instance for the caller; only internal bundles are allowed
	 */
	public Object getService(Bundle bundle, ServiceRegistration registration) {
		//This method can be used for such purposes as creating a copy of the actual
		//service object to be returned or registering for service-related events
		//ServiceFactory objects are always used lazily. That is, getService is only
		//called if there is a service request. By using ServiceFactory for service
		//registration, other bundles are isolated from each other
		if (internalBundles.containsKey(bundle.getSymbolicName())) {
			return _streamTransmitterServiceImpl;
		} else {
			throw new RuntimeException("UnAuthorized access; this service is for internal use only!");
		}
	}

	/** Deletes a service instance for this caller */
	public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {
		//This method can be used if a copy was returned by getService
	}
}
