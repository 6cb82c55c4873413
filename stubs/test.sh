#!/usr/bin/env bash
# The README's test command: builds the app and the stand-ins, starts the bed-sensor stand-in in its
# network namespace (as root), and runs the Robolectric tests (they start the backend stand-in in-process).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
SENSOR_OPTS="${SENSOR_OPTS:--Dsensor.phaseSeconds=3}" bash stubs/sensor/start-sensor.sh
trap 'bash stubs/sensor/start-sensor.sh stop' EXIT
mvn -B test
