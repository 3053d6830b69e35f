package com.ibm.lwi.sr;

import com.ibm.pulsar.trace.TraceBuffer;
import com.ibm.pulsar.trace.TraceComponent;
import com.ibm.pulsar.trace.Tracer;
import com.ibm.sr.SREventListener;
import com.ibm.sr.events.ConnectivityEvent;
import com.ibm.sr.events.ConnectivityLevel;
import com.ibm.sr.events.EventType;
import com.ibm.sr.events.FatalErrorEvent;
import com.ibm.sr.events.SREvent;

import java.util.Date;

/**
 * A simple Logging event listener for the SR events
 * it is used to track the connectivity state of the node and to print out errors
 * to the trace.
 */
public class LoggingSREventListener implements SREventListener {

  private static final TraceComponent TC = Tracer.register(
    LoggingSREventListener.class, "SR", "Main",
    "com.ibm.sr.SRResourceBundle");

  /**
   * This variable is used to identify the class instance in the trace
   */
  private String                      id;            
  
  private String                      nodeName;
  
  private volatile ConnectivityLevel  connectivityLevel;

  private volatile boolean isFatal = false;
  
  public LoggingSREventListener(String nodeName, String listnerID)
  {
    // Starts disconnected, so waiting blocks until the first connectivity event.
    connectivityLevel = ConnectivityLevel.NO_CONNECTIVITY;
    this.id           = listnerID;
    this.nodeName     = nodeName;
  }
  
  public void setID (String id)
  {
	  this.id = id;
  }

  public void onEvent(SREvent event)
  {
    if (TC.isEventEnabled())
    {
      // Write an event trace.
      TraceBuffer tb = TraceBuffer.event(TC, "Test", "onEvent()", "SREvent");
      tb.addProperty("event", event);
      tb.invoke();
    }

    if (event instanceof ConnectivityEvent)
    { 
      ConnectivityEvent connectivityEvent = (ConnectivityEvent) event;
      synchronized (this)
      {
        connectivityLevel = connectivityEvent.getConnectivityLevel();
        if (ConnectivityLevel.HIGH_CONNECTIVITY == connectivityLevel)
        {
          // Wakes threads in waitForHighConnectivity; other levels only update the field.
          notifyAll();
        }
      }
    }

    // fatal error
    if (event.getType().equals(EventType.FATAL_ERROR))
    {
      FatalErrorEvent fe = (FatalErrorEvent) event;

      // The cause is always printed to standard error, whether or not tracing is on.
      fe.getCause().printStackTrace(System.err);

      if (TC.isEventEnabled())
      {
        // Write an event trace.
        TraceBuffer tb = TraceBuffer.event(TC, "Test", "onEvent()", "SREvent");
        tb.addProperty("event", event);
        tb.addProperty(fe.getCause());
        tb.invoke();
      }
      
      // Mark this listener as being in a fatal state
      setToFatal ();
    }

  }

  /**
 * This method waits until the internal state turned to ConnectivityLevel.HIGH_CONNECTIVITY or 
 * the maximal wait time has passed.
 * 
 * @param maxWait  The maximal wait time in milliseconds (0 means no wait)
 * @return         true if high connectivity was reached in time
 */
public boolean waitForHighConnectivity(long maxWait)
  {
    Date startTime      = new Date ();
    // A wait of 0 ends the loop at once, so the result is true only if high connectivity is
    // already reached.
    boolean reachedMaxWait  = (0L == maxWait) && (ConnectivityLevel.HIGH_CONNECTIVITY != connectivityLevel);
    synchronized (this)
    {
      while ( (ConnectivityLevel.HIGH_CONNECTIVITY != connectivityLevel) &&
    		   !reachedMaxWait)
      {
        try
        {
          // sleep just a second so that we get some periodical action
          wait(1000);
        }
        catch (InterruptedException e1)
        {
          // ignored, the loop condition is checked again
        }

        // A negative maxWait skips the deadline check and waits until high connectivity.
        if (0L <=  maxWait)
        {
            // We count the time of the wait (supposing that we do not really exceed the limit...
	        Date currentTime = new Date ();
	        // Example: start 1000 ms, maxWait 500, now 1500 means the time is up.
	        if ( (startTime.getTime() + maxWait) <= currentTime.getTime())
	        {
	        	reachedMaxWait = true;
	            // Write an event trace if the passed time is more than the wait specified  
		        if (TC.isEventEnabled())
		        {
		          TraceBuffer tb = TraceBuffer.event(TC, "Test", "onEvent()", "Node did not reach high connectivity during the assigned time");
		          tb.addProperty("node", nodeName);
		          tb.invoke();
		        }
	        }
        	
        }
        
      }
    }
    // A timeout returns false even if the level turned high in the last moment.
    return !reachedMaxWait;
  }

public synchronized boolean isFatalState() {
	return isFatal;
}


private synchronized void setToFatal()
{
	isFatal = true;
}

  @Override
public String toString()
  {
    return "SR event listner for node " + nodeName + ": EventListener[" + id + "]";
  }
  
}
