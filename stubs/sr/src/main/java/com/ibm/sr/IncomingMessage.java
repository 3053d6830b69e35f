package com.ibm.sr;

/** Stand-in for the SR library's IncomingMessage: a received message with its type and source node. */
public abstract class IncomingMessage {

	private final MessageType type;
	private final NodeId source;

	IncomingMessage(MessageType type, NodeId source) {
		this.type = type;
		this.source = source;
	}

	public MessageType getType() {
		return type;
	}

	public NodeId getSource() {
		return source;
	}
}
