package com.ibm.lwi.hacoreservices;

/**
 * Transmission errors are negative longs so they cannot be confused with a valid message id.
 */
public interface StreamTransmitterService {
	
	/**
	 * location of the Bundle implementing this interface; this must be this exact string
	 */
	public static final String NAME = StreamTransmitterService.class.getName();
	
    /**
     * Error codes for message transmission
     */
    public static final long CREATE_TX_ERROR         = -1;
    public static final long TRANSMIT_TX_ERROR       = -2;
    public static final long RECEIVER_ERROR          = -3;  
    public static final long MESSAGE_TOO_LONG        = -4;  


    /**
     * Longer messages are reported with MESSAGE_TOO_LONG.
     */
    public static final int MAX_MESSAGE_LENGTH = 1024;

    /**
     * This class packages a message and acknowledgement related info
     */
    public class MessageInfoAck {
    
      public MessageInfoAck(String containerName) {
        targetContainer = containerName;
        errorMessage = "";
        // Fresh object per message, usable as a monitor to wait on its acknowledgement.
        messageAck = new Object();
        count = 0;
      }
      public String targetContainer;
      public long messageId;
      public String errorMessage;
      public Object messageAck;
      public int count;
    }
        
    /**
     * Sends a message to the target container; acknowledgement
     * related info is kept in messageInfo.
     */
    public void sendMessage(String targetContainer, MessageInfoAck messageInfo);

    /**
     * Opens connection for communication with the remote targetContainer
     * @param targetContainer container to open connection with
     * @return true if connection is succeesfully opened
     */
    public boolean openConnection(String targetContainer);
    
    /**
     * Closes all connections waiting for given targetContainer
     * @param targetContainer container whose connections are to be closed
     */
    public void closeConnection(String targetContainer);
    
    /**
     * Runs a command on the target container and returns its result text.
     */
    public String executeCommand(String targetContainer, String command);  
    
	
}
