#!/bin/sh
# Changes or lists the logging configuration of the running runtime; usage: lwilogging -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.LoggingUtils "$@"
