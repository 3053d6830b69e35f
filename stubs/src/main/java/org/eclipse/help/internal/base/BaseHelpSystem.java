package org.eclipse.help.internal.base;

/**
 * Stand-in for the Eclipse help system's BaseHelpSystem: no served org.eclipse.help.base loads on the
 * Eclipse 3.3 runtime used here. It only keeps the mode that is set.
 */
public class BaseHelpSystem {

	public static final int MODE_INFOCENTER = 1;

	private static int mode = 0;

	public static void setMode(int newMode) {
		mode = newMode;
	}
}
