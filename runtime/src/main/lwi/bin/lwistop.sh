#!/bin/sh
# Stops the running LWI runtime and waits until it has ended.
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.StopStatusUtils -stop "$@"
