package com.ibm.lwi.router.transport;

import com.ibm.lwi.router.ProcessingException;

/**
 * This exception is thrown if Router receive an request
 * that uses a method that is not yet supports by Router
 */
public class UnsupportedMethodException
  extends ProcessingException 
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

  /**
   * Fixed serial version, kept so serialized instances stay compatible.
   */
  private static final long serialVersionUID = 1L;

  /** __CONSTRUCTORS___________________________________________________________*/

  /**
   * Default constructor.
   */
  public UnsupportedMethodException() 
  {
    super();
  }

  /**
   * Constructor with message parameter.
   */
  public UnsupportedMethodException(final String pMessage) 
  {
    super(pMessage);
  }

  /**
   * Constructor with message and cause parameters.
   */
  public UnsupportedMethodException(final String pMessage,
					            final Throwable pCause) 
  {
    super(pMessage, pCause);
  }

  /**
   * Constructor with a wrapped Throwable.
   */
  public UnsupportedMethodException(final Throwable pCause) 
  {
    super(pCause);
  }
}
