#!/bin/bash
# Builds and runs the stand-in server (an HTTP proxy for every server the app calls): bash stubs/server/run.sh [port]
set -euo pipefail
D="$(cd "$(dirname "$0")" && pwd)"
B=${STUB_BUILD:-$D/build}   # STUB_BUILD, STUB_DATA: other folders for the classes and the runtime data
rm -rf "$B" && mkdir -p "$B"
javac -d "$B" "$D"/src/*.java
exec java -cp "$B" StubServer "$D" "${1:-8899}"
