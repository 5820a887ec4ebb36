#!/usr/bin/env bash
# Starts SeqEditor in the Eclipse platform on Equinox, on $DISPLAY.
#   [SEQEDITOR_VMARGS=-Xmx8g] ./run.sh [--build] [platform arguments, e.g. -clearPersistedState]
# Builds first (mvn package) when the runtime is missing, when a file of the project is newer
# than the last build, or with --build. The runtime is laid out by the launcher module:
# launcher/target/runtime/org.eclipse.osgi-<v>.jar (the framework), org.eclipse.equinox.launcher-<v>.jar
# and plugins/*.jar (the bundles that config.ini lists).
# The configuration and the workspace live under run/ (or $SEQEDITOR_HOME).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
RT=$ROOT/launcher/target/runtime
HOME_DIR=${SEQEDITOR_HOME:-$ROOT/run}
CFG=$HOME_DIR/configuration
STAMP=$RT/.built

build=0
if [ "${1:-}" = --build ]; then build=1; shift; fi
if [ ! -f "$STAMP" ] || [ -n "$(find "$ROOT" \( -path "$ROOT/.git" -o -path "$HOME_DIR" -o -name target \) -prune \
		-o -type f -newer "$STAMP" -print -quit)" ]; then
	build=1
fi
if [ "$build" = 1 ]; then
	rm -rf "$RT" # no bundle of an older version stays beside its new one
	(cd "$ROOT" && mvn -B -q -Dstyle.color=never -DskipTests package)
	touch "$STAMP"
fi

[ -n "${DISPLAY:-}" ] || { echo "run.sh: DISPLAY is not set (under no X server: Xvfb :5 & DISPLAY=:5 ./run.sh)" >&2; exit 1; }

framework=$(ls "$RT"/org.eclipse.osgi-*.jar | head -n 1)
launcher=$(ls "$RT"/org.eclipse.equinox.launcher-*.jar | head -n 1)
bundles=""
for jar in "$RT"/plugins/*.jar; do
	case $(basename "$jar") in
		org.apache.felix.scr-*) start='@1:start' ;;
		org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start='@2:start' ;;
		org.eclipse.core.runtime-*) start='@start' ;;
		*) start='' ;;
	esac
	bundles+="${bundles:+,\\
 }reference:file:$jar$start"
done

# A new configuration each time: Equinox keeps no stale copy of a rebuilt bundle.
rm -rf "$CFG"
mkdir -p "$CFG" "$HOME_DIR/workspace"
cat > "$CFG/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.calvetro.seqeditor.application
INI

# The equinox launcher starts the framework named by osgi.framework; when the application ends it
# stops the framework and java exits with the application's code ("java -jar org.eclipse.osgi.jar"
# would leave the framework, and java, running after the last window closes). Exit code 23 is the
# platform's "restart" (IApplication.EXIT_RESTART): start it again.
while :; do
	rc=0
	# shellcheck disable=SC2086 # SEQEDITOR_VMARGS: JVM options, e.g. -Xmx8g
	"${JAVA_HOME:+$JAVA_HOME/bin/}java" ${SEQEDITOR_VMARGS-} -Dosgi.framework="file:$framework" -jar "$launcher" \
		-configuration "file:$CFG/" -data "$HOME_DIR/workspace" -consoleLog "$@" || rc=$?
	[ "$rc" = 23 ] || exit "$rc"
done
