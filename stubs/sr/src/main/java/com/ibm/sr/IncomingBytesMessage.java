package com.ibm.sr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in for the SR library's IncomingBytesMessage: the bytes of a direct stream message, read in order. */
public class IncomingBytesMessage extends IncomingMessage {

	private final DataInputStream in;

	IncomingBytesMessage(NodeId source, byte[] body) {
		super(MessageType.BYTE_MESSGE, source);
		in = new DataInputStream(new ByteArrayInputStream(body));
	}

	public String readUTF() {
		try {
			return in.readUTF();
		} catch (IOException e) {
			throw new IllegalStateException("No string left in the message", e);
		}
	}
}
