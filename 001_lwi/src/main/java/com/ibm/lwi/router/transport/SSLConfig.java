package com.ibm.lwi.router.transport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
* This class provides all the SSL configuration options for the Transport 
*/
public class SSLConfig 
{
  static String copyright()
  {
    return 
      "\n\nLicensed Materials - Property of IBM\n" +
      "Package: com.ibm.lwi.router.transport\n" +
      "(C) Copyright IBM Corp. 2000. All Rights Reserved.\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  }

  static final Class<SSLConfig> CLASS = SSLConfig.class;
  static final String CLASS_NAME = CLASS.getName();
  static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

  // Names of the system properties used to configure the SSL connections.
  public static final String KEY_STORE_PROPERTY = "javax.net.ssl.keyStore";
  public static final String KEY_STORE_TYPE_PROPERTY = "javax.net.ssl.keyStoreType";
  public static final String KEY_STORE_PASSWORD_PROPERTY = "javax.net.ssl.keyStorePassword";
  public static final String TRUST_STORE_PROPERTY = "javax.net.ssl.trustStore";
  public static final String TRUST_STORE_TYPE_PROPERTY = "javax.net.ssl.trustStoreType";
  public static final String TRUST_STORE_PASSOWRD_PROPERTY = "javax.net.ssl.trustStorePassword";
  /**
   * Names the system property that lists protocol handler packages. HANDLER holds the package
   * value for it.
   */
  public static final String HANDLERPROPERTY="java.protocol.handler.pkgs";
  public static final String HANDLER="com.ibm.net.ssl.internal.www.protocol";


  /**  
   * Constructor that leaves the SSL configuration unchanged.
   */
  public SSLConfig()
  {
    final String METHOD_NAME = "SSLConfig";

    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Do nothing");
  } 

  /**
   * Sets the system properties used to configure the SSL security protocol
   *
   * @param pTrustStore
   * Set the javax.net.ssl.trustStore property to the passed in value
   *
   * @param pTrustStorePassword
   * Set the javax.net.ssl.trustStorePassword property to the passed in value 
   */
  public SSLConfig(String pTrustStore,
                   String pTrustStorePassword)
  {
    final String METHOD_NAME = "SSLConfig";

    if (LOGGER.isLoggable(Level.FINE))
    {
      // The password is always logged as a fixed mask and never in clear text.
      StringBuffer sb = new StringBuffer();
      sb.append("Set SSL ");
      sb.append(TRUST_STORE_PROPERTY);
      sb.append(" system propery to ");
      sb.append(pTrustStore);
      sb.append(" and ");
      sb.append(TRUST_STORE_PASSOWRD_PROPERTY);
      sb.append(" to ");
      sb.append("****");
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString());
    }

    // Set up the files required for server and client side authentication.
    System.setProperty(TRUST_STORE_PROPERTY, 
                       pTrustStore);
    System.setProperty(TRUST_STORE_PASSOWRD_PROPERTY,
                       pTrustStorePassword);
  } 

  /**
   * Sets the system properties used to configure the SSL security protocol
   *
   * @param pTrustStore
   * Set the javax.net.ssl.trustStore property to the passed in value
   *
   * @param pTrustStorePassword
   * Set the javax.net.ssl.trustStorePassword property to the passed in value 
   *
   * @param pKeyStore
   * Set the javax.net.ssl.keyStore property to the passed in value 
   *
   * @param pKeyPassword
   * Set the javax.net.ssl.keyStorePassword property to the passed in value 
   */
  public SSLConfig(String pTrustStore,
                   String pTrustStorePassword,
                   String pKeyStore,
                   String pKeyPassword)
  {
    // The trust store properties are set first. If a key store argument is null, the trust store
    // settings are still left in place.
    this(pTrustStore, pTrustStorePassword);
    
    final String METHOD_NAME = "SSLConfig";

    // This logs the trust store values again. The key store values set below are not logged.
    if (LOGGER.isLoggable(Level.FINE))
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Set SSL ");
      sb.append(TRUST_STORE_PROPERTY);
      sb.append(" system propery to ");
      sb.append(pTrustStore);
      sb.append(" and ");
      sb.append(TRUST_STORE_PASSOWRD_PROPERTY);
      sb.append(" to ");
      sb.append("****");
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString());
    }

    // Set up the files required for server and client side authentication.
    System.setProperty(KEY_STORE_PROPERTY, 
                       pKeyStore);
    System.setProperty(KEY_STORE_PASSWORD_PROPERTY,
                       pKeyPassword);
  }   
  
  
  
}
