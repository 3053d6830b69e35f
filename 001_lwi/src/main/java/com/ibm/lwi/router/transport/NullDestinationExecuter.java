package com.ibm.lwi.router.transport;

import com.ibm.lwi.router.IRequestExecuter;
import com.ibm.lwi.router.IRouterConnection;
import com.ibm.lwi.router.ProcessingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IRequestExecuter used if the destination URI is null.
 * This executer generates a 404 response code.
 *
 */

public class NullDestinationExecuter implements IRequestExecuter {
    static final Class<NullDestinationExecuter> CLASS = NullDestinationExecuter.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER =
            Logger.getLogger(CLASS.getPackage().getName());

    static String copyright() {
        return Copyright.IBM_COPYRIGHT;
    }
    
    /** Empty input stream of size 0. */
    private static final InputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[0]); 
    
    /**
     * <code>setResponseCode(404)</code> is done on the {@link IRouterConnection}.
     * 
     * @see com.ibm.lwi.router.IRequestExecuter#execute(com.ibm.lwi.router.IRouterConnection) 
     */
     @Override
    public void execute(IRouterConnection pRouterConnection) throws IOException, UnsupportedMethodException, ProcessingException {
        final String METHOD_NAME = "execute";
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                      "enter: (routerConnection):");
        }
        // No network call happens; the connection just receives 404.
        pRouterConnection.setResponseCode(getResponseCode());
    }

    /**
     * This method always returns the value of 404 integer.
     */
     @Override
    public int getResponseCode() {
        return 404;
    }

    /**
     * This method always returns an empty list.
     */
     @Override
    public List<String> getResponseHeader(String pHeader) {
        return Collections.emptyList();
    }

    /**
     * This method always returns an empty list.
     */
     @Override
    public List<String> getResponseHeaderNames() {
        return Collections.emptyList();
    }

    /**
     * This method always returns an empty body input stream.
     */
     @Override
    public InputStream getResponseInputStream() throws IOException {
        return EMPTY_STREAM;
    }
 }
