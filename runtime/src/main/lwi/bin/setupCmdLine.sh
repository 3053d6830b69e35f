# Sourced by the scripts in bin/: the runtime home, the working directory rcp/eclipse and the tools' class path.
CURRENT_DIR=$(pwd)
LWI_HOME=$(cd "$(dirname "$0")/.." && pwd)
cd "$LWI_HOME/rcp/eclipse" || exit 1
LWI_CP=plugins/com.ibm.lwi.utils.jar:plugins/com.ibm.lwi.ha.cli.jar:plugins/com.ibm.lwi.deployment.jar:plugins/lwi-launcher.jar:plugins/com.ibm.lwi.security.interfaces.jar:plugins/com.ibm.lwi.stubs.jar
lwi_tool() {
	exec java $LWI_TOOL_OPTS -DCURRENT_DIR="$CURRENT_DIR" -cp "$LWI_CP" "$@"
}
