package com.ibm.lwi.remotemessageservice;

public class Message {
	MessageType 	_commandType;
	String 			_bundleName;
	String 			_bundleVersion;

	public Message(MessageType command, String bundleName, String bundleVersion){
		_commandType = command;
		_bundleName = bundleName;
		_bundleVersion = bundleVersion;
	}
	
	/**
	 * Parses a "|" delimited string of the form command|bundleName|version
	 * @param messageString - the string in question
	 */
	public Message(String messageString ) throws RuntimeException {	
		if( messageString == null ){
			throw new NullPointerException();
		}
		// Build the regex used by the split, gets rid of the '|' character
		String regex = "[|]";
		

		// A limit of -1 keeps trailing empty fields, so "START|b|" gives three elements with an
		// empty version instead of two.
		String[] stringArray = messageString.split(regex, -1);

		// Element 0 always exists because split returns at least one element. An empty input gives
		// "", which matches no type.
		_commandType = MessageType.toMessageType(stringArray[0]);
		if( _commandType == null ){
			throw new RuntimeException("unknown command " + stringArray[0]);
		}
		//Make sure command is valid
		if( _commandType ==  MessageType.START || _commandType == MessageType.STOP){
			// START and STOP are the only types, so every parsed message needs three fields. For
			// example, "START|b" is rejected here rather than failing on the index below.
			if(stringArray.length < 3){
				throw new RuntimeException("Illegal command string");
			}
		}
		_bundleName = stringArray[1];
		_bundleVersion = stringArray[2];
		
		// An empty or "null" version means no version was given
		if( _bundleVersion != null && (_bundleVersion.equals("") || _bundleVersion.equals("null")) ) {
			// Also maps back the literal "null" that toString writes for a missing version.
			_bundleVersion = null;
		}
	}
	
	/**
	 * Constructor from string arguments
	 * @param command type of command string
	 * @param bundleName name of bundle
	 * @param bundleVersion version of bundle
	 */
	public Message(String command, String bundleName, String bundleVersion) {
		// Only the command is validated. Name and version are stored as given, including null.
		_commandType = MessageType.toMessageType(command);
		if( _commandType == null ){
			throw new RuntimeException("unknown command " + command);
		}
		_bundleName=bundleName;
		_bundleVersion=bundleVersion;
	}

	/**
	 * get command type
	 */
	public MessageType getCommandType() {return _commandType;}

	/**
	 * get bundleName parm of message
	 * @return bundleName
	 */
	public String getBundleName() {return _bundleName;}
	
	/**
	 * get bundleVersion parm
	 * @return the version parm
	 */
	public String getBundleVersion() {return _bundleVersion;}
	
	/**
	 * Overriding toString method
	 **/
	@Override
	public String toString()
	{
		// Null fields print as "null". Only the version is turned back into null by the parsing
		// constructor.
		return _commandType + "|" + _bundleName + "|" + _bundleVersion;
	}
}
