/*
 * Receives messages from the sr layer. Byte messages are read as one UTF string and handed to
 * HandleDirectMessages with the sender's node name. Object messages are logged as severe and
 * dropped, and other types are ignored.
 */
package com.ibm.lwi.directstreams;

import com.ibm.sr.IncomingBytesMessage;
import com.ibm.sr.IncomingMessage;
import com.ibm.sr.MessageListener;
import com.ibm.sr.MessageType;
import com.ibm.sr.NodeId;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Message listener
 */
public class MessageListenerImpl implements MessageListener {
  static final Class<MessageListenerImpl> CLASS = MessageListenerImpl.class;
  static final String CLASS_NAME = CLASS.getName();
  /**
   * The logger is keyed by the package name, not the class name.
   */
  static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

  public void onMessage(IncomingMessage message) {

	MessageType messageType = message.getType();
	IncomingBytesMessage bMessage = null;
	NodeId source = message.getSource();	

	switch (messageType) {
		case OBJECT_MESSAGE :

			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.severe("Illegal OBJECT_MESSAGE received. Message ignored!!!");
			}

			break;
		case BYTE_MESSGE :

			bMessage = (IncomingBytesMessage) message;
			// Only one UTF string is read from the message.
			String input = bMessage.readUTF();
			
			// This only queues the command; processing happens on the HandleDirectMessages thread.
			HandleDirectMessages.setNewCommand(input, source.getName());
			break;

		default :
			break;		
	}
  }
}
