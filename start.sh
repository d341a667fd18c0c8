#!/bin/sh
# Builds the MIDlet, starts the content server stand-in (stubs/server) on port 8765 and runs
# unnamed.MidletHost in MicroEmulator with src/main/jad/menu.jad; under Xvfb when there is no display.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/emu.cp \
    -DexcludeArtifactIds=midpapi20,cldcapi11,junit,hamcrest-core
java stubs/server/contentserver/ContentServer.java 8765 stubs/content &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
# The MIDlet downloads its menu at once: wait until the server answers.
for i in $(seq 60); do
    curl -sf -o /dev/null http://localhost:8765/menu/menu.xml && break
    sleep 0.5
done
show() {
    if [ -z "$DISPLAY" ]; then xvfb-run -a -s "-screen 0 640x800x24" "$@"; else "$@"; fi
}
show java -Duser.home="$PWD/target/mehome" -Dmicroedition.locale=en-US \
    -Dmicroedition.configuration=CLDC-1.1 -Dmicroedition.profiles=MIDP-2.0 \
    -Dfileconn.dir.private=file:///c/private/ \
    -cp "$(cat target/emu.cp):target/classes" org.microemu.app.Main --quit \
    --impl org.microemu.cldc.file.FileSystem --appclassloader system \
    --resizableDevice 240 320 \
    unnamed.MidletHost --propertiesjad "$PWD/src/main/jad/menu.jad" "$@"
