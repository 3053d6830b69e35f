package com.ibm.sr;

/** Stand-in for the SR library's Interest: the bus a metadata change was made on. */
public class Interest {

	private final String name;

	public Interest(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
