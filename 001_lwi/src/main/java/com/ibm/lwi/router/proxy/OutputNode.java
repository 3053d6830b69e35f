package com.ibm.lwi.router.proxy;

import com.ibm.lwi.router.IExecutionFactory;
import com.ibm.lwi.router.IProxyNode;
import com.ibm.lwi.router.IRequestExecuter;
import com.ibm.lwi.router.IRouterConnection;
import com.ibm.lwi.router.ProcessingException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This node performs the execution proper,
 * then it delegates to the next node, if any.
 */

public class OutputNode implements IProxyNode {
    static final Class<OutputNode> CLASS = OutputNode.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    private IExecutionFactory mExecFactory;
    private IProxyNode mNext;

    static String copyright() {
        return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.lwi.router.proxy\n(C) Copyright Example Corp. 2000. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    /**
     * Constructor
     * @param pNext next node in the chain, may be null
     * @param pExecFactory factory for executers, must not be null
     */
    public OutputNode(IProxyNode pNext, IExecutionFactory pExecFactory) {
        final String METHOD_NAME = "OutputNode";
        // A null factory is rejected here, so process can call mExecFactory without a null check.
        if (pExecFactory != null) {
            mExecFactory = pExecFactory;
            mNext = pNext;
        } else {
            String msg = "OutputNode: null Exec Factory";
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
            // The unchecked exception makes a missing factory fail at construction time, not on
            // the first request.
            throw new RuntimeException(msg);
        }
    }

    /** 
     * Process:
     * <ul>
     * <li> Get executer from the execution factory
     * <li> Remember it in the router connection and start the execution
     * <li> continue processing
     * </ul>
     * @param pRouterConnection
     * @see com.ibm.lwi.router.IProxyNode#process(com.ibm.lwi.router.IRouterConnection)
     */
    public void process(IRouterConnection pRouterConnection) 
        throws ProcessingException {
        final String METHOD_NAME = "process";
        if ( LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pRouterConnection):" );
        }
        // The executer is chosen per connection, so each request may get a different kind.
        IRequestExecuter executor = mExecFactory.getExecutor(pRouterConnection); 
        try {
            if ( LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Start execution");
            }
            // The executer is stored on the connection before it runs, so it can be reached
            // through the connection during execution and by later nodes.
            pRouterConnection.setExecuter(executor);
            executor.execute(pRouterConnection);
            if ( LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "End execution" );
           }
        } catch (IOException e) {
            // IOException is wrapped so callers handle only ProcessingException. The next node is
            // then skipped, because the throw leaves before the delegation.
            throw new ProcessingException(e.getMessage(), e);
        }
        // A null next node makes this node the last in the chain.
        if (mNext != null) {
            // The next node runs only after execute has returned normally.
            mNext.process(pRouterConnection);
        }
        if ( LOGGER.isLoggable( Level.FINE ) ) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
        }
    }
}
