package com.ibm.lwi.deployment.services;

/**
 * Feature Services Interface (registered by LWIUtilsActivator).
 */
public interface IFeatureServices {
}
