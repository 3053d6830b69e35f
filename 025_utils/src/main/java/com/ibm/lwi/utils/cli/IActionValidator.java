package com.ibm.lwi.utils.cli;

/**
 * Validator for valid action arguments.
 *
 */
public interface IActionValidator {

  /**
   * validateParam returns null for a valid parameter. Any non-null result is text to append to a
   * usage message.
   */
  public static final String _sccs_id = "@(#)78        1.3  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/IActionValidator.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:37";

  /**
   * Validates the specified parameter of the specified action.
   *
   * @param action
   *            is the action to which the specified parameter corresponds.
   * @param paramName
   *            is the name of the parameter to validate.
   * @param paramValue
   *            is the value of the parameter to validate.
   *
   * @return <code>null</code> if the parameter is valid or a String with a message to append to a usage dialog.
   */
  public String validateParam( IAction action, String paramName, String paramValue );
}
