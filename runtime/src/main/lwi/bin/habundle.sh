#!/bin/sh
# Adds an HA bundle, sets its properties, deletes it, starts or stops it on a container; usage: habundle -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.ha.cli.HACmdHandlerBundle "$@"
