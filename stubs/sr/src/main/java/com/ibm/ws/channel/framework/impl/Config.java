package com.ibm.ws.channel.framework.impl;

/** Stand-in for the channel framework's configuration. */
public class Config {

	private int poolSize;

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
}
