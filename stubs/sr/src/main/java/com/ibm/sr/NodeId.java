package com.ibm.sr;

/** Stand-in for the SR library's NodeId: a node by its name (sr.NodeName). */
public class NodeId {

	private final String name;

	public NodeId(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeId && name.equals(((NodeId) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
