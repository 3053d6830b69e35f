package com.ibm.sr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Stand-in for the SR library's IncomingObjectMessage: the object of a topic message, read from the
 * copy taken when it was published, with the classes the subscriber's listener sees.
 */
public class IncomingObjectMessage extends IncomingMessage {

	private final byte[] body;
	private final ClassLoader loader;

	IncomingObjectMessage(NodeId source, byte[] body, ClassLoader loader) {
		super(MessageType.OBJECT_MESSAGE, source);
		this.body = body;
		this.loader = loader;
	}

	public Object getObject() throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
