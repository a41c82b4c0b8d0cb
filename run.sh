#!/usr/bin/env bash
# Starts PowerGrasp in MicroEmulator's window (HEADLESS=1: without a screen), from its JAD.
# Extra JVM options can be given in JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/PowerGrasp.jar ] || mvn -q package -DskipTests
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
fs="$HOME/.microemulator/filesystem"
mkdir -p "$fs/c:/other/temp" "$fs/e:"
main=org.microemu.app.Main
[ -z "${HEADLESS:-}" ] || main=org.microemu.app.Headless
# the update server's host name points at this machine (see stubs/updateserver);
# the stand-ins come first, so that their media Manager is used instead of MicroEmulator's
exec java -Djdk.net.hosts.file=stubs/hosts ${JAVA_OPTS:-} \
    -cp "target/PowerGrasp-stubs.jar:$(cat target/cp.txt):target/PowerGrasp.jar" \
    $main --appclassloader system --impl org.microemu.cldc.file.FileSystem \
    com.norvovik.powergrasp.PowerGrasp --propertiesjad target/PowerGrasp.jad
