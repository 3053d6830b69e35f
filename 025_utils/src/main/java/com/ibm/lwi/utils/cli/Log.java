/*
 * Static logging front end for the CLI package: a package-level switch decides whether messages go
 * to the console or to the com.ibm.lwi.utils.cli logger.
 */
package com.ibm.lwi.utils.cli;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

  public static final String _sccs_id = "@(#)72        1.6  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/Log.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:39";

  public static Logger logger = Logger.getLogger("com.ibm.lwi.utils.cli");

  private static boolean systemOutOnly;

  static void useSystemOutOnly( boolean use )
  {
    systemOutOnly = use;
  }

  // writes to the console when systemOutOnly is set, otherwise to the logger
  public static void logp( Level level, String sourceClass, String sourceMethod, String msg )
  {
    String toConsole = msg;
    if( systemOutOnly )
    {
      // On the console path SEVERE goes to standard error and every other level to standard
      // output, and the source class and method are dropped.
      if( level.equals( Level.SEVERE ) )
        System.err.println( toConsole );
      else
        System.out.println( toConsole );
    }
    else
    {
      logger.logp( level, sourceClass, sourceMethod, msg );
    }
  }

}
