package com.ibm.lwi.sr;

import com.ibm.lwi.hacore.UpdateMembership;
import com.ibm.sr.Interest;
import com.ibm.sr.MembershipListener;
import com.ibm.sr.NodeId;
import com.ibm.sr.events.ChangeOfMetadata;
import com.ibm.sr.events.EventType;
import com.ibm.sr.events.MembershipEvent;
import com.ibm.sr.events.NodeJoined;
import com.ibm.sr.events.NodeLeft;
import com.ibm.sr.events.ViewChange;

/**
 * This class implements the interface
 * {@link com.ibm.sr.MembershipListener}.
 * The basic idea of this class to just pass the events
 * as a tuple to the {@link com.ibm.lwi.hacore.UpdateMembership} class <br>
 * The processing of these events is done there. Keep this class as thin as possible!!!
 */
public class MembershipListenerImpl implements MembershipListener
{
  /* (non-Javadoc)
 * @see com.ibm.sr.MembershipListener#onMembershipEvent(com.ibm.sr.events.MembershipEvent)
 */
  public void onMembershipEvent(MembershipEvent event) 
  {
	EventType type = event.getType();
    
    if (type == EventType.VIEW_CHANGE)
    {
      ViewChange viewChange = (ViewChange) event;
      // View changes go straight to UpdateMembership; the others pass as type, node, interest and
      // metadata.
      UpdateMembership.setViewChange (viewChange);
    }
    else if (type == EventType.NODE_JOINED) 
    {
	  NodeJoined nodeJoinedEvent = (NodeJoined)event;
      NodeId id = nodeJoinedEvent.getId();
      notifyUpdater (type, id.toString(), null, nodeJoinedEvent.getMetadata().getAttributeSet());
    }
    else if(type == EventType.NODE_LEFT) 
    {
  	  NodeLeft nodeLeftEvent = (NodeLeft)event;
  	  NodeId id = nodeLeftEvent.getId();
  	  // A leaving node carries no interest or metadata, so both are null.
  	  notifyUpdater (type, id.toString(), null, null);
    }      
    else if(type == EventType.CHANGE_OF_METADATA) 
    {
  	  // Event types other than these four are ignored.
  	  ChangeOfMetadata changeOfInterestEvent = (ChangeOfMetadata)event;
  	  NodeId id         = changeOfInterestEvent.getId();
  	  Interest interest = changeOfInterestEvent.getInterest();
  	  String[] metaData = changeOfInterestEvent.getMetadata().getAttributeSet();
  	  notifyUpdater (type, id.toString(), interest.toString(),  metaData);
    }   
  }

  /**
   * This method calls the UpdateMembership class with the information it got from the membership
   *  
   * @param eventType     The type of the membership event
   * @param nodeName      The name of the node
   * @param interest      The identification of the interest
   * @param metaData      The metaData that was supplied while joining the domain or updating the interest
   */
  private void notifyUpdater (EventType eventType, String nodeName, String interest, String[] metaData) 
  {
    // The last argument is always false for events from this listener.
    UpdateMembership.setMembershipChange (eventType, nodeName, interest, metaData, false);
  }
}
