#!/usr/bin/env bash
# The README's start command: builds, starts the backend stand-in (with its MQTT broker) and the bed-sensor
# stand-in, then runs the app under Robolectric from the manifest's launcher (standin.launch.AppLauncher),
# which prints the visible texts of the screen and writes a screenshot.
#   stubs/start.sh [screenshot.png [phone password]]    (as root, for the sensor's network namespace)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
CP="target/classes:target/test-classes:$(cat target/cp.txt):target/monitor/classes.jar"
java -cp "$CP" standin.backend.BackendServer target/backend-data.json > target/backend.log 2>&1 &
BACKEND=$!
bash stubs/sensor/start-sensor.sh
trap 'kill $BACKEND; bash stubs/sensor/start-sensor.sh stop' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/8086) 2>/dev/null && break; sleep 0.2; done
[ $# -gt 0 ] || set -- target/screenshot.png
java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "$CP" standin.launch.AppLauncher "$@"
