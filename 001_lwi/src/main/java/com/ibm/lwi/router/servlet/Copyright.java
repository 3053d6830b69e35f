package com.ibm.lwi.router.servlet;

class Copyright {
    /**
     * Same notice text as the resolve.errors package, differing only in the package name it
     * embeds.
     */
    static final String IBM_COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\nPackage: "
                                        + "com.ibm.lwi.router.servlet"
                                        + "\n(C) Copyright Acme Systems 2000. All Rights Reserved.\nUS Government Users Restricted Rights - "
                                        + "Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

    static final String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright Acme Systems 2000.\n\n";

}
