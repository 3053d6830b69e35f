#!/bin/sh
# Sets the cluster properties, dumps the HA database and registry, wakes the policy watchdog, shuts the cluster down or drops its tables; usage: hacluster -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.ha.cli.HACmdHandlerCluster "$@"
