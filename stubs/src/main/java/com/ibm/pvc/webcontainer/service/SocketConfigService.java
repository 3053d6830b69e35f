package com.ibm.pvc.webcontainer.service;

/**
 * Stand-in for the web container's SocketConfigService: registered under this name while the
 * HTTP service is up (the application activator looks it up by name).
 */
public interface SocketConfigService {
}
