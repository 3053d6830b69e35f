package com.ibm.lwi.utils.cli;

/**
 * An ICmdHandler defines the action and servlet URL to use for the specified CLI action.
 */
public interface ICmdHandler {

  public static final String _sccs_id = "@(#)79        1.3  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/ICmdHandler.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:38";

  /**
   * Returns the servlet URL associated with this command handler.
   *
   * @return the servlet URL associated with this command handler.
   */
  public String getServletURL();

  /**
   * Returns the actions supported by this command handler.
   *
   * @return the actions supported by this command handler.
   */
  public IAction[] getActions();
}
