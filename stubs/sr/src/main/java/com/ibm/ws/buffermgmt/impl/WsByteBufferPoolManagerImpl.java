package com.ibm.ws.buffermgmt.impl;

import java.util.Properties;

/** Stand-in for the channel framework's buffer pool manager (the stand-in channels move no bytes). */
public class WsByteBufferPoolManagerImpl {

	public WsByteBufferPoolManagerImpl(Properties properties) {
	}
}
