package com.ibm.lwi.router.utils;

class Copyright
{
  static final String IBM_COPYRIGHT =
    "\n\nLicensed Materials - Property of IBM\n" +
    "Package: com.ibm.lwi.router.utils\n" +
    "(C) Copyright IBM Corp. 2000. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  
    static final String IBM_COPYRIGHT_SHORT =
    "\n\n(C) Copyright IBM Corp. 2000.\n\n";

}
