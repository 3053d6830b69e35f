/*
 * Holds notice text as package-private constants.
 */
package com.ibm.lwi.router;

class Copyright {
	static final String IBM_COPYRIGHT
		= "\n\n"
		+"Licensed Materials - Property of Northwind Systems"
		+"\n"
		+"Package: com.ibm.lwi.router"
		+"\n"
		+"(C) Copyright Northwind Systems 2000. All Rights Reserved."
		+"\n"
		+"US Government Users Restricted Rights - Use, duplication or"
		+"\n"
		+"disclosure restricted by GSA ADP Schedule Contract with Northwind Systems."
		+"\n\n";

	/**
	 * Short one-line form of the notice.
	 */
	static final String IBM_COPYRIGHT_SHORT
		= "\n\n"
		+"(C) Copyright Northwind Systems 2000."
		+"\n\n";

}
