/*
 * Sends command strings to other containers over cached direct stream transmitters, one per
 * container name, kept in a static map that all instances share and that is locked on itself.
 * executeCommand runs a command through the message service when the target is the local
 * container. For any other target, sendMessage opens or reuses a transmitter, writes the text into
 * an outgoing bytes message and submits it with a listener. The listener records the outcome in
 * the caller's acknowledgement object and notifies on its lock, while executeCommand waits there
 * until the count is nonzero and closes the stream after a success.
 */
package com.ibm.lwi.hacoreservicesimpl;

import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.remotemessageservice.Message;
import com.ibm.lwi.remotemessageservice.MessageService;
import com.ibm.lwi.sr.Activator;
import com.ibm.lwi.sr.SrInitializer;
import com.ibm.sr.DirectStreamsAsyncCompletionListener;
import com.ibm.sr.ErrorCode;
import com.ibm.sr.OutgoingBytesMessage;
import com.ibm.sr.SR;
import com.ibm.sr.directstreams.DirectStreamTransmitter;
import com.ibm.sr.exceptions.SRException;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a service for StreamTransmitter operations<br>
 * For Message exchange, the service requires special way to create stream, 
 * and thus:<br>
 *  <li> It provides methods for openning, closing and caching streams
 */
public class StreamTransmitterServiceImpl implements StreamTransmitterService {
	
	final static Class<StreamTransmitterServiceImpl> CLASS = StreamTransmitterServiceImpl.class;
	
	public final static String CLASS_NAME = StreamTransmitterServiceImpl.class.getName();
	
	final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
	
	/**
	 * Fetched on the first sendMessage and then kept for all instances.
	 */
	private static SR sr = null;
	
	/**
	 * Shared by all instances; access is guarded by synchronizing on the map itself.
	 */
	private static HashMap<String, DirectStreamTransmitter> openedStreams = new HashMap<String, DirectStreamTransmitter>(); 
	
	/**
	 * our container name
	 */
	private String _localContainerName = null;
	
	/**
	 * Listener for one submitted message. Both callbacks write into the caller's MessageInfoAck
	 * and then count and notify, so a waiter sees a nonzero count after either outcome.
	 */
	private final class AyncMessageAckListener implements DirectStreamsAsyncCompletionListener< Long, Long > {
		public MessageInfoAck ackInfo;
		
		public AyncMessageAckListener(MessageInfoAck ack) {
			ackInfo = ack;
		}
		
		@Override
		public void onFailure(Long result, ErrorCode ec, String errorMessage) {
			ackInfo.errorMessage = "Error code: " + ec.toString() + " Error message: " + errorMessage;
			// -3 marks a failure reported by the receiving side, apart from the local codes -1, -2
			// and -4 that sendMessage sets.
			ackInfo.messageId = -3;
			notifyCaller();			
		}

		@Override
		public void onSuccess(Long result) {
			ackInfo.messageId = result;
			notifyCaller();
		}
		
		private void notifyCaller() {
			synchronized (ackInfo.messageAck) {
				// The count is raised under the same monitor executeCommand waits on, so a notify
				// sent before the wait starts still shows as a nonzero count.
				ackInfo.count++;
				ackInfo.messageAck.notify();
			}
		}
	}
	
	/**
	 * Reports through ack.messageId: a negative code on early failure, otherwise the value
	 * returned by submitMessage, which onSuccess may later overwrite with its result.
	 */
	public void sendMessage(String message, MessageInfoAck ack) {
		//-1 Can not open connection to the container
		//-2 Failed to submit message
		//-4 Message exceeds 1024 characters
		String containerName = ack.targetContainer;
		DirectStreamTransmitter streamTransmitter = null;
		
		if (sr == null) {
			sr = SrInitializer.getSR();
		}
		
		// The limit counts chars of the String, so a 1025-char message gets -4 before any
		// connection is opened.
		if (message.length() > 1024) {
			ack.messageId = -4;
			return;
		}
		
		// The check and the lookup share one lock, so closeConnection cannot remove the stream
		// between them.
		synchronized (openedStreams) {
			if (openConnection(containerName)) {
				streamTransmitter = openedStreams.get(containerName);
			} else {
				ack.messageId = -1;
				return;
			}
		}
		
		OutgoingBytesMessage obm = null;
		try {
			obm = sr.createOutgoingBytesMessage();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		AyncMessageAckListener listener = new AyncMessageAckListener(ack);
		
		obm.setPosition(0);
		obm.writeUTF(message);
		try {
			ack.messageId = streamTransmitter.submitMessage(obm, listener);
		} catch (SRException e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.severe("Failed to submit message to container: " + containerName + " " + e.getMessage());
			
			ack.messageId = -2;
		}		
	}
	
	/**
	 * The stream is dropped from the map even when close throws, so the next openConnection builds
	 * a new one.
	 */
	public void closeConnection(String containerName) {
		synchronized (openedStreams) {
			DirectStreamTransmitter streamTransmitter = openedStreams.get(containerName);
		
			if (streamTransmitter != null) {		
				try {
					streamTransmitter.close(1000);
				} catch (SRException e) {
					if (LOGGER.isLoggable(Level.SEVERE)) 
						LOGGER.severe("Failed to close transmitter to container: " + containerName + e.getMessage());
				}
				// does not matter what is the result of close() method
				openedStreams.remove(containerName);
			}
		}
	}	
	
	/**
	 * Returns true for a cached or newly created stream and false only when creation throws. The
	 * lock is reentrant, so calling this from sendMessage while holding it works.
	 */
	public boolean openConnection(String containerName) {
		synchronized (openedStreams) {
			DirectStreamTransmitter streamTransmitter = openedStreams.get(containerName);
			
			if (streamTransmitter == null) {		
				return createConnection(containerName);			
			}
			
			return true;
		}
	}
	
	/**
	 * Puts into the map without locking itself, so callers must already hold the openedStreams
	 * lock.
	 */
	private boolean createConnection(String containerName) {
		DirectStreamTransmitter streamTransmitter = null; 

		try {
			streamTransmitter = SrInitializer.createStreamTransmitter(containerName);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.severe("Failed to create transmitter to container: " + containerName + e.getMessage());
			return false;
		}
		
		openedStreams.put(containerName, streamTransmitter);			
		
		return true;
	}

	/**
	 * Returns the message service result for the local container, "SUCCESS" after an acknowledged
	 * remote delivery, or an error text. A command the Message constructor rejects gives
	 * "FAILURE".
	 */
	@Override
	public String executeCommand(String containerName, String command) {

		String result = null;
		Message message = null;
		try {
			message = new Message(command);
		} catch (RuntimeException e) {
			result = "FAILURE";
			return result;
		}
		_localContainerName = SrInitializer.getContainerName();
		final String method = "executeCommand";
		if (containerName.equals(_localContainerName)) {
			MessageService messageService = Activator.getMessageService();
			if (null == messageService) {
				result = "Service " + MessageService.NAME + " Not Found";
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result);
				}
				return result;
			}

			try {

				result = messageService.processMessage(message);
			} catch (Exception e) {
				result = "MessageService failed " + e.getMessage();
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result, e);
				}
				return result;
			}
		} else {
			// A fresh acknowledgement object per call, so callbacks for other commands never touch
			// it.
			StreamTransmitterService.MessageInfoAck messageInfo = new StreamTransmitterService.MessageInfoAck(containerName);
			try {
				this.sendMessage(command, messageInfo);
			} catch (Exception e) {
				result = "StreamTransmitterService failed " + e.getMessage();
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result, e);
				return result;
			}
				
			long response = messageInfo.messageId;
			// Any value other than -1, -2 or -4 means the message was submitted. If onFailure has
			// already stored -3, the else branch finds the count raised, skips the wait and
			// reports the receiver failure.
			if (response == -1 || response == -2) {
				result = "Failed to transmit message. See log file for reason";
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result);				
				return result;
			} else if (response == -4) {
				result = "Message exceeds 1024 characters.";
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result);				
				return result;
			} else {
				synchronized (messageInfo.messageAck) {
					try {
						// Waits with no timeout until the acknowledgement has come, so a lost
						// acknowledgement blocks this call for good. An acknowledgement that
						// came already is not waited for.
						while (messageInfo.count == 0)
						messageInfo.messageAck.wait();
					} catch (InterruptedException ex) {
						if (LOGGER.isLoggable(Level.SEVERE)) 
							LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Unexpected interrupt while waiting for message ack!!!");
					}
				}
				
				// -3 is the receiver failure that onFailure stores.
				if (messageInfo.messageId == -3) { 
					result = "Failure on receiver side: " + messageInfo.errorMessage;
					if (LOGGER.isLoggable(Level.SEVERE)) 
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result);
					return result;
				} else {
					// Only a success closes the stream; after a failure it stays cached for reuse.
					result = "SUCCESS";
					try {
						this.closeConnection(containerName);
					} catch (Exception e) {
						if (LOGGER.isLoggable(Level.SEVERE)) 
							LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "closeConnection failed", e);
					}
				}
	
			}			
		}
		
		return result;
	}
}
