#!/usr/bin/env bash
# Starts the stand-in promotion server (stubs/CpServer.java) on 127.0.0.1:8080, runs the example app
# against it on Robolectric, prints the server's log and stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/CpServer.java 8080 stubs/cpserver > target/cpserver.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8080) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false -Dcp.server=http://127.0.0.1:8080
echo "--- server log"
cat target/cpserver.log
