package com.ibm.lwi.router.transport;

/**
 * Just a collection of copyright strings for this package.
 *
 */
class Copyright {
    static final String IBM_COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n"
                    + "Package: com.ibm.lwi.router.transport\n"
                    + "(C) Copyright IBM Corp. 2000. All Rights Reserved.\n"
                    + "US Government Users Restricted Rights - Use, duplication or\n"
                    + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * Shorter form of the same notice; none of the shown classes reference it.
     */
    static final String IBM_COPYRIGHT_SHORT =
            "\n\n(C) Copyright IBM Corp. 2000.\n\n";
}
