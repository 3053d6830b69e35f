/*
 * Hands the one shared MessageServiceImpl to requesting bundles whose symbolic name is a key in
 * the internal-bundles map, and refuses every other bundle by throwing. The map is loaded once,
 * when the factory is built.
 */
package com.ibm.lwi.remotemessage.internal;

import com.ibm.lwi.dbservice.HaInternalBundles;

import java.util.HashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

public class MessageServiceImplFactory implements ServiceFactory {

	private final MessageServiceImpl _messageServiceImpl;
	
	// contains a list of all the internal bundles that can use this
	private HashMap<String, String> internalBundles = null; 

	/**
	 * Concrete subclass used only to obtain the internal-bundle map from HaInternalBundles.
	 */
	class InternalBundles extends HaInternalBundles {

		public InternalBundles() {
		}
	
	}

	
	public MessageServiceImplFactory(MessageServiceImpl messageServiceImpl) {
		_messageServiceImpl = messageServiceImpl;
		internalBundles = new InternalBundles().getInternalBundles();
		
	}

	public Object getService(Bundle bundle, ServiceRegistration registration) {
		
		if (internalBundles.containsKey(bundle.getSymbolicName())){
			
			return _messageServiceImpl;
			
		}
		else {
			
			// Refusal is by exception, so a bundle outside the map is given no service object.
			throw new RuntimeException("UnAuthorized access; this service is for internal use only!");
		}
	}

	/**
	 * Nothing is released here, because all permitted bundles share one instance.
	 */
	public void ungetService(Bundle bundle, ServiceRegistration registration,
			Object service) {
		
	}

}
