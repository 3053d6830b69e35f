#!/bin/sh
# Restarts the runtime (run by /LWIApplication/command?type=restart): stops it, then starts it in the background.
BIN=$(cd "$(dirname "$0")" && pwd)
exec >>"$BIN/../logs/lwirestart.log" 2>&1 </dev/null
"$BIN/lwistop.sh"
nohup "$BIN/lwistart.sh" &
