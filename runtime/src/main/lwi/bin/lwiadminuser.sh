#!/bin/sh
# Locks, unlocks and resets admin users and lists the locked ones; usage: lwiadminuser -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.AdminUser "$@"
