/*
 * Declares one check that classifies a RouteRuleResolvingProcessingException through
 * isNonmachedRuleCausedError.
 */
package com.ibm.lwi.router.resolve.errors;

public interface IErrorService
{
    public boolean isNonmachedRuleCausedError( RouteRuleResolvingProcessingException pE);
}
