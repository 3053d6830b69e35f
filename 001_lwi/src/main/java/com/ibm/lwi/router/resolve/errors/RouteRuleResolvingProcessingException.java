package com.ibm.lwi.router.resolve.errors;

import com.ibm.lwi.router.ProcessingException;

/**
 * Processing exception raised while resolving route rules.
 */
public class RouteRuleResolvingProcessingException
    extends ProcessingException
{
    /**
     * Exposes the package notice; nothing here calls it.
     */
    static String copyright()
    {
        return com.ibm.lwi.router.resolve.errors.Copyright.IBM_COPYRIGHT;
    }

    /**
     * Fixed serial version; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5362687716430715271l;

    /**
     * Constructs a new exception without detail message and without wrapped exception.
     */
    public RouteRuleResolvingProcessingException()
    {
        // Leaves both the detail message and the cause null.
        super();
    }

    /**
     * Constructs a new exception with the specified detail message.
     * @param pMessage
     */
    public RouteRuleResolvingProcessingException( String pMessage){
        super( pMessage );
    }

    
/**
 * 
 * @see com.ibm.lwi.router.ProcessingException
 * @param pMessage
 * @param pCause
 */
    public RouteRuleResolvingProcessingException( String pMessage, Throwable pCause ){
        super( pMessage, pCause );
    }

    /**
     * Constructs a new exception wrapping an underlying exception.
     * @see com.ibm.lwi.router.ProcessingException
     * @param pCause
     */
    public RouteRuleResolvingProcessingException( Throwable pCause )
    {
        super( pCause );
    }
}
