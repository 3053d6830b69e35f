package com.ibm.sr.streams;

/** Stand-in for the SR library's StreamID: names a stream of a node. */
public class StreamID {

	private final String id;

	public StreamID(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StreamID && id.equals(((StreamID) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
