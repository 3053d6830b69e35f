package com.ibm.lwi.remotemessage.internal;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;
import com.ibm.lwi.remotemessageservice.MessageService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Bundle activator that registers the message service at start and, once a DBService is tracked,
 * also registers the container-management service.
 */
public class Activator
	extends Plugin
	implements ServiceTrackerCustomizer
{

	// The plug-in ID
	public static final String PLUGIN_ID = "ProcessMessage";

	// The shared instance
	private static Activator plugin;

	private static BundleContext _context;

	private MessageServiceImpl _processMessage; // Process Message

	private ServiceRegistration _processMessageRegistration;

	ServiceTracker _serviceTracker;

	/**
	 * LDAP-style filter built from DBService.NAME; the tracker below is opened by class name, so
	 * this string is not used by start.
	 */
	String _servicesFilter = 
		new StringBuilder()
		.append("(|((")
		.append("objectClass=").append(DBService.NAME).append(")")
		.append("))").toString();

	private ManageContainersService manageContainerService;

	private static DBService _remoteDBService;

	/**
	 * The constructor
	 */
	public Activator()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		/*
		 * Make sure the base class is ready.
		 */
		super.start(context);
		
		/*
		 * First create the services we are implementing.
		 */
		_processMessage = new MessageServiceImpl(context); // Process Message
		// Registering a factory rather than the implementation lets each requesting bundle be
		// checked before it receives the shared MessageServiceImpl.
		MessageServiceImplFactory messageServiceImplFactory = new MessageServiceImplFactory(_processMessage);
		_processMessageRegistration = context.registerService(MessageService.NAME, messageServiceImplFactory, null);
		plugin = this;

		// Must run before the tracker opens: open() can call addingService at once, and that reads
		// _context.
		setContext(context);

		/*
		 * Now detect any services and the services we need.
		 */
		_serviceTracker = new ServiceTracker(context, DBService.NAME, this);
		// Opening triggers addingService for every DBService already registered, so the container
		// service may be registered before start returns.
		_serviceTracker.open();

	}

	/**
	 * @param context
	 */
	private static void setContext(BundleContext context)
	{
		_context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		// Only the message service registration is undone here; the tracker is not closed by this
		// method.
		_processMessageRegistration.unregister();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault()
	{
		return plugin;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
	 */
	public Object addingService(ServiceReference srvRef)
	{
		// Returns the service object, which the tracker then keeps as the tracked object for this
		// reference.
		Object service = _context.getService(srvRef);

		if (service instanceof DBService)
		{
			// Each added DBService replaces the static reference, so the last one tracked is the
			// one ManageContainersImpl uses.
			_remoteDBService = (DBService) service;

			/*
			 * Register the service we are providing now that we have the services we need.
			 */
			manageContainerService = new ManageContainersImpl();
			 // A new ManageContainersImpl is registered for every DBService added, and the
			 // registration is not kept.
			 _context.registerService(ManageContainersService.NAME, manageContainerService,
				null);
		}
		return service;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference
	 * , java.lang.Object)
	 */
	public void modifiedService(ServiceReference reference, Object service)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference
	 * , java.lang.Object)
	 */
	public void removedService(ServiceReference reference, Object service)
	{
		if (_remoteDBService == service)
		{
			_remoteDBService = null;
		}
		_context.ungetService(reference);
	}

	/**
	 * Returns null until a DBService has been tracked; callers must check for that.
	 */
	public static DBService getDBService()
	{
		return _remoteDBService;
	}

}
