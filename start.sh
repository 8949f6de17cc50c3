#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-ins on a workspace folder, on the current DISPLAY.
# Builds ide/target/runtime first when it is missing or older than a source file.
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 <workspace-folder>" >&2; exit 2; }
: "${DISPLAY:?no DISPLAY; e.g. Xvfb :99 -screen 0 1400x900x24 & export DISPLAY=:99}"
ws=$(mkdir -p "$1" && cd "$1" && pwd)
cd "$(dirname "$0")"
ini=ide/target/runtime/configuration/config.ini
if [ ! -f "$ini" ] || [ -n "$(find . -path ./.git -prune -o -path '*/target' -prune -o -type f -newer "$ini" \
    \( -name '*.java' -o -name pom.xml -o -name MANIFEST.MF -o -name plugin.xml -o -name '*.properties' -o -name '*.mdl' \) -print -quit)" ]; then
  mvn -q -B -DskipTests install
fi
cd ide/target/runtime
exec java -jar plugins/org.eclipse.equinox.launcher-1.6.700.jar -data "$ws" -consoleLog -nosplash -clean
