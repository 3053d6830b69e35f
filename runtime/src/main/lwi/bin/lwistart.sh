#!/bin/sh
# Starts the LWI runtime in the foreground. Extra JVM options (e.g. -Dcom.ibm.lwi.admin.http.port=9081) in LWI_JAVA_OPTS.
. "$(dirname "$0")/setupCmdLine.sh"
exec java --add-exports java.naming/com.sun.jndi.ldap=ALL-UNNAMED -Dosgi.install.area="$LWI_HOME/rcp/eclipse" $LWI_JAVA_OPTS -cp plugins/lwi-launcher.jar:plugins/osgi.jar com.ibm.lwi.LaunchLWI "$@"
