package com.ibm.sr;

/** Stand-in for the SR library's Metadata: the attribute set a node published with SR.setAttributeSet. */
public class Metadata {

	private final String[] attributeSet;

	public Metadata(String[] attributeSet) {
		this.attributeSet = attributeSet.clone();
	}

	public String[] getAttributeSet() {
		return attributeSet.clone();
	}
}
