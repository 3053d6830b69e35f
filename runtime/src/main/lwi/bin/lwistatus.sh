#!/bin/sh
# Prints ACTIVE, STARTING or INACTIVE; exit codes 0, 4, 2 (3: access denied).
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.StopStatusUtils -status "$@"
