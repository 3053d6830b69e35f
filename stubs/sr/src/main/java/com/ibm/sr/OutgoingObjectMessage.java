package com.ibm.sr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** Stand-in for the SR library's OutgoingObjectMessage: holds an object; publishing sends a serialized copy. */
public class OutgoingObjectMessage {

	private Object object;

	OutgoingObjectMessage() {
	}

	public void setObject(Object object) {
		this.object = object;
	}

	byte[] bytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}
}
