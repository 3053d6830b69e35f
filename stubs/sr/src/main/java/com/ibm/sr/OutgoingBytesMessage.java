package com.ibm.sr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Stand-in for the SR library's OutgoingBytesMessage: a byte buffer written at a position. */
public class OutgoingBytesMessage {

	private byte[] buffer = new byte[0];
	private int position;
	private int length;

	OutgoingBytesMessage() {
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void writeUTF(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeUTF(text);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot write " + text.length() + " characters", e);
		}
		byte[] data = bytes.toByteArray();
		if (position + data.length > buffer.length) {
			buffer = Arrays.copyOf(buffer, position + data.length);
		}
		System.arraycopy(data, 0, buffer, position, data.length);
		position += data.length;
		length = Math.max(length, position);
	}

	byte[] bytes() {
		return Arrays.copyOf(buffer, length);
	}
}
