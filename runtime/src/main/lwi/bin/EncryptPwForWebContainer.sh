#!/bin/sh
# Prints the "[xor]" form of a password for the web container configuration: EncryptPwForWebContainer.sh -pw password
. "$(dirname "$0")/setupCmdLine.sh"
lwi_tool com.ibm.lwi.utils.cli.EncryptPwForWebContainer "$@"
