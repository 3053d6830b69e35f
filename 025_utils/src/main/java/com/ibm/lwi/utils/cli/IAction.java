package com.ibm.lwi.utils.cli;

/**
 * An IAction defines the action requested by the user for a Command.
 */
public interface IAction {

  /**
   * equals(String) overloads rather than overrides Object.equals, so it is chosen only when the
   * argument's static type is String, as in CmdHandler.getAction. CmdHandler.start appends
   * toURLString() directly after the servlet URL with no separator, so the result must form a
   * valid URL tail together with getServletURL().
   */
  public static final String _sccs_id = "@(#)39        1.3  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/IAction.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:36";

  /**
   * Checks whether this action is a match for the specified name.
   *
   * @param value
   *            is the name to use in the matching process.
   *
   * @return <code>true</code> if this action is a match for the specified name, or <code>false</code> if it is not.
   */
  public boolean equals( String value );

  /**
   * Validates the specified argument values according to the IActionValidator.
   *
   * @param args
   *            is the argument values to be validated.
   *
   * @return <code>true</code> if the argument values are valid, or <code>false</code> if any of the values are invalid.
   */
  public boolean validate( String[] args );

  /**
   * Returns whether an action value has been set.
   *
   * @return <code>true</code> if this action has a corresponding value set, or <code>false</code> is no value has been set.
   */
  public boolean hasValue();

  /**
   * Converts this IAction into a string in the format key1=val1&key2=val2&....
   *
   * @return the converted string.
   */
  public String toURLString();

  /**
   * Sets the IActionValidator to use in conjunction with this IAction.
   *
   * @param paramValidator
   *            is the IActionValidator to associate with this IAction.
   */
  public void setValidator( IActionValidator paramValidator );

  /**
   * Returns the action value.
   *
   * @return the action value, or <code>null</code> if no action value has been set.
   */
  public String getValue();

  /**
   * Checks if the required parameter has been set.
   * 
   * @param key
   *            is the name of the property associated with the required parameter.
   * @return
   *         <ul>
   *         <li>Null - if the required parameter has been set.</li>
   *         <li>Previous constraint validation argument errors line, required parameter not set.</li>
   *         <li>Missing argument error message.</li>
   *         </ul>
   */
  public String getRequiredValue( String key );

  /**
   * Checks if the optional parameter has been set.
   * 
   * @param key
   *            is the name of the property associated with the optional parameter.
   * @return
   *         <ul>
   *         <li>Null - if the optional parameter has been set.</li>
   *         <li>Previous constraint validation argument errors line, required parameter not set.</li>
   *         <li>Help message.</li>
   *         </ul>
   */
  public String getOptionalValue( String key );
}
