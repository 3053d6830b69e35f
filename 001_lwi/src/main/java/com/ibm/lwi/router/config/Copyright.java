package com.ibm.lwi.router.config;

class Copyright
{
    /**
     * The full notice: license, package name and restricted-rights text, padded with newlines.
     */
    static final String IBM_COPYRIGHT=
      "\n" +
      "\nLicensed Materials - Property of Example Corp." +
      "\nPackage: com.ibm.lwi.router.config" +
      "\n(C) Copyright Example Corp. 2000. All Rights Reserved." +
      "\nUS Government Users Restricted Rights - Use, duplication or" +
      "\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n" +
      "\n";

    static final String IBM_COPYRIGHT_SHORT=
      "\n" +
      "\n(C) Copyright Example Corp. 2000." +
      "\n\n";
}
