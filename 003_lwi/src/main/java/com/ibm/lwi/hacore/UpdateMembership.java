package com.ibm.lwi.hacore;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.Activator;
import com.ibm.lwi.sr.LWIAddressResolver;
import com.ibm.lwi.sr.SrInitializer;
import com.ibm.sr.Metadata;
import com.ibm.sr.NodeId;
import com.ibm.sr.SR;
import com.ibm.sr.events.EventType;
import com.ibm.sr.events.ViewChange;

import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Update HA-View according to membership changes.
 * <p>
 * Class UpdateMembership takes care of updating the HA information in the cache 
 * according to membership changes: 
 *   adding containers, updating their meta-data and removing containers.
 *
 */
public class UpdateMembership extends Thread {

	// ---------------------------------------------------------------------------
	/** List containing view change events from the SR system */
	static public LinkedList<ViewChangeInfo> _viewChangeList = null;
	/** HA registry cache facility */
	private HaRegistryCacheService _haRegistryCacheService = null;
	/** Database facility */
	private static DBService _dbService = null;
	/** SR facility */
	private static SR _sr = null;
	/** Node Address Resolver facility */
	private static LWIAddressResolver _addressResolver;
	/** If SR service is ready */
	private static boolean initialized = false;
	/** Local container name */
	private static String _localContainerName = null;
	/** New view change detected by thread */
	private static ViewChangeInfo _newView = null;
	
	static final Class<UpdateMembership> CLASS = UpdateMembership.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	public static HAPolicyWatchDog _policyWatchDog = null;
	
	// ---------------------------------------------------------------------------
	/** 
	 * Constructor 
	 */
	public UpdateMembership() {
		
		_viewChangeList = new LinkedList<ViewChangeInfo>();
		_haRegistryCacheService = Activator.getHaRegistryCacheService();
		
		// The cache listener is registered before run() opens the cache service, so events
		// arriving after open() already reach it.
		_haRegistryCacheService.addCacheListener(new SRCacheListener());
		_dbService = Activator.getDBService();
		_policyWatchDog = Activator.getPolicyWatchDog();
		
	}

	/**
	 * printView is skipped for a drained queue only when this flag is false, and the flag is then
	 * reset to true; nothing shown here ever sets it to false.
	 */
	private static boolean membershipChange = true;
	
	// ---------------------------------------------------------------------------
	/** Code to be run by UpdateMembership thread. */
	public void run() {
	
		_haRegistryCacheService.open();
		
		while( true ) {	
			synchronized( _viewChangeList ) {
				try {
					// Loop rather than a single wait, so a spurious wakeup does not read from an
					// empty list.
					while( _viewChangeList.isEmpty() ) {
						_viewChangeList.wait();
					}
					
					// The event stays at the head of the list while it is processed and is removed
					// only afterwards, so the list lock is held for the whole handling.
					_newView = _viewChangeList.getFirst();
					// A terminate entry discards all pending events; setMembershipChange puts it
					// at the front for this reason.
					if (_newView._terminate) {
						_viewChangeList.clear();
						_haRegistryCacheService.close();
						break;
					}

					// The resolver is set in setViewChange, so the first event must come through
					// that method or this throws.
					String address = _addressResolver.getAddress(_newView._nodeName);
					String port = _addressResolver.getPort(_newView._nodeName);

					switch( _newView._event ) {

					case VIEW_CHANGE:
						_haRegistryCacheService.addContainer(_newView._nodeName, _newView._local, address, port);
						processMetaData( _newView._nodeName, _newView._newSet );
						
						if (_newView._local) { // a joiner leaves the leases of the live containers alone
							_dbService.dbResetActiveContainerTimer(_newView._nodeName);
						}
						_dbService.dbResetContainerBundlesChangeFlag(_newView._nodeName);
						
						//sync point: start sanity check watchdog service on VIEW_CHANGE
						Activator.setPolicyWatchDogSanityCheckService();
						break;
					
					case NODE_JOINED:
						_haRegistryCacheService.addContainer(_newView._nodeName, _newView._local, address, port);
						processMetaData( _newView._nodeName, _newView._newSet );
						break;
						
					case NODE_LEFT:
						_haRegistryCacheService.removeContainer(_newView._nodeName, _newView._newSet);
						break;
						
					case CHANGE_OF_METADATA:
						processMetaData( _newView._nodeName, _newView._newSet );
						break;
					}

					_viewChangeList.removeFirst();
					
					if (_viewChangeList.isEmpty() ){
						if (membershipChange){
							_haRegistryCacheService.printView();
						}else{
							membershipChange = true;
						}
					}
					
				}
				catch( InterruptedException e ) {
					break;
				}
			}
		}
		// ** Signal that this thread has ended. **
		
		synchronized (SrInitializer.waitForUpdateMembership){
			SrInitializer.waitForUpdateMembership.notify();
			SrInitializer.waitForUpdateMembership.count++;
		}
	}
	
	
	private void processMetaData( String nodeName, String[] attrSet ) {
		/** Nothing to do for empty meta-data. */
		if( attrSet.length <= 1 ){
			return;
		}
		
		if (_policyWatchDog == null) {
			_policyWatchDog = Activator.getPolicyWatchDog();				
		}

		/** Drop the first entry of the attribute set before updating the cache. */
		
		int setSize = attrSet.length;
		// The first attribute is dropped; for a set of 3 entries, realSet holds the original
		// entries 1 and 2.
		String[] realSet = new String[setSize - 1];
		for (int i = 0; i < setSize - 1; i++){
			realSet[i] = attrSet[i + 1];
		}
		
		updateAttributes( nodeName, realSet);

	}
	
	private void updateAttributes(String nodeName, String[] newSet) {

		String containerName;
		
		// Get the containerName from the attributes.
		int i = newSet[0].indexOf(":");
		if (i < 0) return; // not a registry attribute set
		containerName = newSet[0].substring(0,i);

		// Check if we are not trying to update ourself (the local container)
		if (containerName.equals(_haRegistryCacheService.getLocalContainerName())){
			return;
		}else{
			_haRegistryCacheService.updateCache(nodeName, newSet);
		}

	}
	
	
	
	
	/**
	 * Queues the nodes of a view change for the processing thread.
	 * 
	 * @param viewChange
	 *            View change information supplied by the SR system.
	 */
	static public void setViewChange(ViewChange viewChange) {
		
		LinkedList<ViewChangeInfo> viewChangeList = new LinkedList<ViewChangeInfo>();
		
		// The lookups run once; later calls reuse the cached SR and resolver.
		if (!initialized) {
			if (_localContainerName == null) {
				_localContainerName = SrInitializer.getContainerName();
			}

			if (_sr == null) {
				_sr = SrInitializer.getSR();
				_addressResolver = SrInitializer.getAddressResolver();
			}

			initialized = true;
		}
		
		// One queued event per node in the view, each with the view's event type.
		for (Map.Entry<NodeId, Metadata> entry : viewChange.getView().entrySet()) {
			NodeId id = entry.getKey();
			Metadata metadata = entry.getValue();
			

			String[] newSet = metadata.getAttributeSet();
			
			String name = id.toString();
			boolean local;
			
			if(name.equals(_localContainerName)) {
				local = true;
			}
			else {
				local = false;
			}

			ViewChangeInfo newView = new ViewChangeInfo(viewChange.getType(), name, null, newSet, false);
			newView._local = local;
			viewChangeList.add(newView);
		}
		
		// Events are built outside the lock and then appended in one step, so the worker sees a
		// whole view at once. Requires the constructor to have run, or this throws on a null list.
		synchronized (_viewChangeList) {
			// copy the viewChangeList into the _viewChangeList for main thread
			_viewChangeList.addAll(viewChangeList);
			// notify main thread
			_viewChangeList.notify();
		}

	}
	
	/**
	 * Insert a node event into the list of outstanding events and notify the
	 * processing thread.
	 * 
	 * @param eventType
	 *            The event
	 * @param nodeName
	 *            the name of the container reporting the change.
	 * @param interest
	 *            the interest associated with the event.
	 * @param metaData
	 *            String[] of new meta-data.
	 * @param terminate
	 *            whether the processing thread should stop.
	 */
	static public void setMembershipChange(EventType eventType, String nodeName, String interest, 
			String[] metaData, boolean terminate) {
		
		ViewChangeInfo newView = new ViewChangeInfo(eventType, nodeName, interest, metaData, terminate);
		newView._local = false;
		synchronized (_viewChangeList) {
			// Termination goes to the head of the list, ahead of any pending events, so it is
			// handled next.
			if (terminate)
				_viewChangeList.addFirst(newView);
			else
				_viewChangeList.add(newView);
			_viewChangeList.notify();
		}
	}
	
	/**
	 * Shutdown the UpdateMembership class and its threads.
	 */
	static public void Stop() {
		// tell the UpdateMembership thread to Stop,
		// by giving it the special Terminate flag.
		setMembershipChange(null, null, null, null, true);
	}

}
