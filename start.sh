#!/usr/bin/env bash
# Builds the MIDlet suite, starts the stand-in sign-in server on 127.0.0.1:18080 and opens the
# suite's JAD in MicroEmulator's window (set DISPLAY; under Xvfb e.g. DISPLAY=:99).
set -eu
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
java -cp target/classes SignInServer 18080 &
server=$!
trap 'kill $server' EXIT
java -Dfile.encoding=ISO-8859-1 -cp "target/lib/*:target/classes" org.microemu.app.Main --usesystemclassloader GameApp --propertiesjad target/robotron.jad
