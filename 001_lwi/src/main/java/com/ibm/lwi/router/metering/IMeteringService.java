package com.ibm.lwi.router.metering;

import com.ibm.lwi.router.IRouterConnection;

/**
 * An interface of the router metering service.
 * Metering service is responsible for the collecting and recording
 * the information about called applications and users accessing them.
 */
public interface IMeteringService
{
    /**
     * Perform metering.
     * @param pRouterConnection represents the request context. The various parts of metering
     * are extracted from the given request context
     */
    void metering(IRouterConnection pRouterConnection);
}
