#!/bin/sh
# Deploys, undeploys, starts, stops and lists plugins; usage: lwiplugin -help
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.PluginUtils "$@"
