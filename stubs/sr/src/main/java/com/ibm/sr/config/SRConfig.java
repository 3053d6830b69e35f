package com.ibm.sr.config;

import java.util.Properties;

/** Stand-in for the SR library's SRConfig: the checked sr.* properties an SR is built from. */
public class SRConfig {

	private final Properties properties;

	public SRConfig(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
