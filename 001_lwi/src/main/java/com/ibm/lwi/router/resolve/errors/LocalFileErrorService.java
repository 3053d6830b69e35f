/*
 * Implements IErrorService by answering true for every exception, null included, without looking
 * at it; destroy does nothing.
 */
package com.ibm.lwi.router.resolve.errors;

public class LocalFileErrorService
    implements IErrorService
{
    static String copyright()
    {
        return com.ibm.lwi.router.resolve.errors.Copyright.IBM_COPYRIGHT;
    }

    public boolean isNonmachedRuleCausedError( RouteRuleResolvingProcessingException pE){
        return true;
    }
    
    public void destroy() throws Exception {}
}
