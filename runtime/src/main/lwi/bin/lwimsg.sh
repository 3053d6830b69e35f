#!/bin/sh
# Prints a message: lwimsg.sh <key> | lwimsg.sh <bundle> <key>
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.Msg "$@"
