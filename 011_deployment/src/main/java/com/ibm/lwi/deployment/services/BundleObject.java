package com.ibm.lwi.deployment.services;

/**
 * One bundle of the runtime as BundleServicesImpl.getBundles lists it.
 */
public class BundleObject {

	/**
	 * The setters store the values as given, without any checks.
	 */
	private long id;
	private String name;
	private String version;
	private String state;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setState(String state) {
		this.state = state;
	}
}
