#!/bin/sh
# Lists, installs, updates, enables, disables and uninstalls features, lists and rolls back configurations; usage: lwiupdatemgr -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.FeatureUtils "$@"
