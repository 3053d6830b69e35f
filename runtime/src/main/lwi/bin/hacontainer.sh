#!/bin/sh
# Sets the properties of a container, deletes it, starts or stops it; usage: hacontainer -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.ha.cli.HACmdHandlerContainer "$@"
