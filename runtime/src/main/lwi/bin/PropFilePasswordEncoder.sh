#!/bin/sh
# Encodes password values in a properties file: PropFilePasswordEncoder.sh -filename file [-keylist k1,k2] [-backup]
# [-standard] [-crypt algorithm] [-cryptkey keyword] [-cryptclass class]. Exit codes 0-11 (see the usage text).
. "$(dirname "$0")/setupCmdLine.sh"
# the file name is the caller's: run in the caller's directory with the class path made absolute
LWI_CP="$(pwd)/$(echo "$LWI_CP" | sed "s#:#:$(pwd)/#g")"
cd "$CURRENT_DIR" || exit 1
lwi_tool com.ibm.lwi.utils.cli.PropFilePasswordEncoder "$@"
