#!/bin/sh
# Adds or removes a URL map pattern of the update policy file update.images/update_policy.xml; usage: lwiupdatepolicy -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.UpdatePolicy "$@"
