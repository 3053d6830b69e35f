package com.ibm.lwi.sr.error;

/**
 * Checked exception, so any method throwing it must declare it and callers must catch or rethrow.
 */
public class SRInitializationException extends Exception {

  /**
   * Constructs a <code>SRInitializationException</code> with no detail message.
   */
  public SRInitializationException() {
    super();
  }

  /**
   * Constructs a <code>SRInitializationException</code> with the specified detail message.
   * 
   * @param s the detail message.
   */
  public SRInitializationException(String s) {
    super(s);
  }

  /**
   * Constructs a <code>SRInitializationException</code> with the specified cause.
   * 
   * @param t the nested exception.
   */
  public SRInitializationException(Throwable t) {
    // The detail message becomes the cause's toString(), or stays null when the cause is null.
    super(t);
  }

  /**
   * Constructs a <code>SRInitializationException</code> with the specified detail message and
   * nested exception.
   * 
   * @param s the detail message.
   * @param t the nested exception.
   */
  public SRInitializationException(String s, Throwable t) {
    super(s,
            t);
  }

}
