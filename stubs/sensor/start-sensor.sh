#!/bin/bash
# Starts the bed-sensor stand-in (standin.sensor.BedSensor, not a device) in network namespace sensor0 at
# 10.77.0.2, this machine's end of the veth pair being vapp0 = 10.77.0.1/24 (the app binds UDP 2000 itself,
# so the sensor needs its own network stack). Run as root.
#   start-sensor.sh         make the namespace if missing, start the sensor in the background, wait until it listens
#   start-sensor.sh stop    end the sensor (the namespace stays; `ip netns del sensor0` removes it and both veth ends)
# Environment (defaults in brackets):
#   SENSOR_CP [<repo>/target/test-classes]   SENSOR_DATA [stubs/sensor/readings.csv]
#   SENSOR_BACKEND [http://10.77.0.1:8086/sensor/upload]   SENSOR_LOG [/tmp/bed-sensor.log]
#   SENSOR_OPTS  extra JVM options, e.g. "-Dsensor.phaseSeconds=3 -Dsensor.mac=ACCF23000001"
set -e

here="$(cd "$(dirname "$0")" && pwd)"
repo="$(cd "$here/../.." && pwd)"
cp="${SENSOR_CP:-$repo/target/test-classes}"
data="${SENSOR_DATA:-$here/readings.csv}"
backend="${SENSOR_BACKEND:-http://10.77.0.1:8086/sensor/upload}"
log="${SENSOR_LOG:-/tmp/bed-sensor.log}"
pidfile=/tmp/bed-sensor.pid

running() {
	[ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null
}

if [ "$1" = stop ]; then
	if running; then
		pid="$(cat "$pidfile")"
		kill "$pid"
		for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		echo "bed sensor stopped (pid $pid)"
	else
		echo "bed sensor not running"
	fi
	rm -f "$pidfile"
	exit 0
fi

if running; then
	echo "bed sensor already running (pid $(cat "$pidfile")), log $log"
	exit 0
fi

# namespace and veth pair, skipping what exists
ip netns list | grep -qw '^sensor0' || ip netns add sensor0
if ! ip link show vapp0 >/dev/null 2>&1; then
	ip link add vapp0 type veth peer name vsen0
fi
if ip link show vsen0 >/dev/null 2>&1; then
	ip link set vsen0 netns sensor0
fi
ip -4 addr show dev vapp0 | grep -q '10\.77\.0\.1/24' || ip addr add 10.77.0.1/24 dev vapp0
ip link set vapp0 up
ip netns exec sensor0 ip -4 addr show dev vsen0 | grep -q '10\.77\.0\.2/24' \
	|| ip netns exec sensor0 ip addr add 10.77.0.2/24 dev vsen0
ip netns exec sensor0 ip link set vsen0 up
ip netns exec sensor0 ip link set lo up

# the sensor, in the background (ip netns exec replaces itself with java, so $! is the JVM)
# shellcheck disable=SC2086
nohup ip netns exec sensor0 java $SENSOR_OPTS -cp "$cp" standin.sensor.BedSensor "$data" "$backend" >"$log" 2>&1 &
echo $! >"$pidfile"

for i in $(seq 150); do
	if grep -q ' ready: ' "$log" 2>/dev/null; then
		echo "bed sensor listening at 10.77.0.2 (pid $(cat "$pidfile")), log $log"
		exit 0
	fi
	if ! running; then
		break
	fi
	sleep 0.2
done
echo "bed sensor did not start, see $log:" >&2
tail -n 20 "$log" >&2
running && kill "$(cat "$pidfile")"
rm -f "$pidfile"
exit 1
