package com.ibm.lwi.router.transport;

import com.ibm.lwi.router.IExecutionFactory;
import com.ibm.lwi.router.IRequestExecuter;
import com.ibm.lwi.router.IRouterConnection;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates IRequestExecuter 
 *
 */
public class ExecutionFactoryImpl implements IExecutionFactory {
    static final Class<ExecutionFactoryImpl> CLASS = ExecutionFactoryImpl.class;
    static final String CLASS_NAME = CLASS.getName();
    /**
     * The logger is named after the package, not the class, so all transport classes share one
     * logger and one level setting.
     */
    static final Logger LOGGER =
            Logger.getLogger(CLASS.getPackage().getName());

    static String copyright() {
        return Copyright.IBM_COPYRIGHT;
    }

    /** Singleton executer to use when the destination uri is null */
    private static final NullDestinationExecuter NULL_DESTINATION_EXECUTER =
            new NullDestinationExecuter();

    /** URL of key store to use for SSL authentication.
     * @see #ExecutionFactoryImpl(String, String, String, String) constructor for details. */
    private final URL mKeyStoreURL;
    /** Password for the key store. */
    private final String mKeyStorePassword;
    
    /** URL of trust store to use for SSL.
     * @see #ExecutionFactoryImpl(String, String, String, String) constructor for details. */
    private final URL mTrustedStoreURL;
    /** Password for trust store. */
    private final String mTrustedStorePassword;
    
    /** Constructor. Store passwords and URLs
     *
     * @throws MalformedURLException Malforms that might result from trying to make
     *    a URL from the store locations provided.
     *
     * @see #ExecutionFactoryImpl(String, String, String, String)
     */
    public ExecutionFactoryImpl() throws MalformedURLException {
        // All four null means both stores come from the javax.net.ssl system properties, or are
        // absent if those are unset.
        this(null, null, null, null);
    }
    
    /**
     * Creates with only trust store settings.
     * {@link #ExecutionFactoryImpl(String, String, String, String)} for details.
     */
    public ExecutionFactoryImpl(String pTrustedStoreLocation, String pTrustedStorePassword) throws MalformedURLException {
        // Key store settings fall back to the javax.net.ssl system properties.
        this(null, null, pTrustedStoreLocation, pTrustedStorePassword);
    }
    
    /** Constructor. Store passwords and URLs. 
     * Stores can be specified both here and in the system properties.
     * Then, the priority is for the ones specifies here.
     *
     * @param pKeyStoreLocation - name of the file with the keystore.
     *      the "file:" prefix will be prepended to it.
     *      <code>null</code> for none or to use system keyStore property.
     * @param pKeyStorePassword - password for keystore
     *      or <code>null</code> for no password or to use system keyStorePassword property.
     * @param pTrustedStoreLocation - name of the file with the truststore.
     *      the "file:" prefix will be prepended to it.
     *      <code>null</code> for none or to use system trustStore property.
     * @param pTrustedStorePassword - password for truststore
     *      or <code>null</code> for no password or to use system trustStorePassword property.
     *
     * @throws MalformedURLException Malforms that might result from trying to make
     *    a URL out of the key store location supplied.
     *
     * @see #ExecutionFactoryImpl()
     */
    public ExecutionFactoryImpl(String pKeyStoreLocation, String pKeyStorePassword,
                            String pTrustedStoreLocation, String pTrustedStorePassword) 
                            throws MalformedURLException {
        final String METHOD_NAME = "ExecutionFactoryImpl";
        // The message is built only when FINE is enabled; passwords are masked so they never reach
        // the log.
        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append("<ctor> pKeyStoreLocation = [");
            sb.append(pKeyStoreLocation);
            sb.append("] pKeyStorePassword = [");
            sb.append(maskPassword(pKeyStorePassword));
            sb.append("] pTrustedStoreLocation = [");
            sb.append(pTrustedStoreLocation);
            sb.append("] pTrustedStorePassword = [");
            sb.append(maskPassword(pTrustedStorePassword));
            sb.append("]");
            LOGGER.logp(Level.FINE, CLASS_NAME,
                      METHOD_NAME, sb.toString());
        } // end if
        // Locations are plain file paths, so "file:" is prepended; for example "/etc/ks.jks"
        // becomes "file:/etc/ks.jks". A value that already carries a scheme would get a second
        // one.
        final String fileSchema = "file:";
        // A given location wins over the system property, and its password is taken as given even
        // if null; the system password is never mixed with an explicit location.
        if (pKeyStoreLocation != null) {
            mKeyStoreURL = new URL(fileSchema + pKeyStoreLocation);
            mKeyStorePassword = pKeyStorePassword;
        } else {
            // The system password is read only when the system location is used, so URL and
            // password always come from the same source.
            pKeyStoreLocation = System.getProperty("javax.net.ssl.keyStore");
            if (pKeyStoreLocation != null) {
                mKeyStoreURL = new URL(fileSchema + pKeyStoreLocation);
                mKeyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
            } else {
                // With no location anywhere, both URL and password stay null.
                mKeyStoreURL = null;
                mKeyStorePassword = null;
            }
        } // end if
        // The trust store follows the same precedence rules as the key store above.
        if (pTrustedStoreLocation != null) {
            mTrustedStoreURL = new URL(fileSchema + pTrustedStoreLocation);
            mTrustedStorePassword = pTrustedStorePassword;
        } else {
            pTrustedStoreLocation = System.getProperty("javax.net.ssl.trustStore");
            if (pTrustedStoreLocation != null) {
                mTrustedStoreURL = new URL(fileSchema + pTrustedStoreLocation);
                mTrustedStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
            } else {
                mTrustedStoreURL = null;
                mTrustedStorePassword = null;
            }
        } // end if

        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append("<ctor exit> mKeyStoreURL = [");
            sb.append(mKeyStoreURL);
            sb.append("] mKeyStorePassword = [");
            sb.append(maskPassword(mKeyStorePassword));
            sb.append("] mTrustedStoreURL = [");
            sb.append(mTrustedStoreURL);
            sb.append("] mTrustedStorePassword = [");
            sb.append(maskPassword(mTrustedStorePassword));
            sb.append("]");
            LOGGER.logp(Level.FINE, CLASS_NAME,
                      METHOD_NAME, sb.toString());
        } // end if
    }

    /** Hides a password for logging; <code>null</code> stays visible as such. */
    private static String maskPassword(String pPassword) {
        // The mask has a fixed length, so the log shows neither the password nor its length.
        return pPassword == null ? null : "********";
    }
    
    /**
     * @see com.ibm.lwi.router.IExecutionFactory#getExecutor(IRouterConnection)
     */
    @Override
    public IRequestExecuter getExecutor(IRouterConnection pRouterConnection) {
        // A new HttpClientExecuter is built for each connection because it keeps per-request state
        // in mHttpMethod; a null destination gets the shared 404 executer.
        if (pRouterConnection.getDestination() != null) {
            return new HttpClientExecuter(mKeyStoreURL, mKeyStorePassword, 
                                          mTrustedStoreURL, mTrustedStorePassword);

        } else {
            return NULL_DESTINATION_EXECUTER;
        }
    }
}
