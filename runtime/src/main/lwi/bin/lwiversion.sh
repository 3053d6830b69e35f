#!/bin/sh
# Prints the full version from version.properties.
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.StopStatusUtils -fullversion
