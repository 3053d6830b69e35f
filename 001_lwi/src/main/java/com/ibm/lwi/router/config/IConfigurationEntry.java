package com.ibm.lwi.router.config;

/**
 * This interface defines the configuration entry which is used by the configuration
 * view in gui.
 */
public interface IConfigurationEntry
{
    /**
     * Returns parameters list to be used in header of grouping entry list
     */
     IConfigurationParam[] getHeaderParams();

    /**
     * Returns parameters list for entry
     */
    IConfigurationParam[] getParams();

    /**
     * One parameter of an entry, with a name and an indicator string that the configuration view
     * shows.
     */
    interface IConfigurationParam
    {
        /**
         * Returns the parameter name
         */
        String getName();

        /**
         * Returns the indicator of this parameter
         */
        String getIndicator();
    }
}
