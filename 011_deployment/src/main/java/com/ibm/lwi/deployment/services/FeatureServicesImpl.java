package com.ibm.lwi.deployment.services;

/**
 * Implementation of IFeatureServices.
 */
public class FeatureServicesImpl implements IFeatureServices {
}
