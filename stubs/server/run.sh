#!/bin/bash
# Builds and runs the stand-in server (an HTTP proxy for every server the app calls): bash stubs/server/run.sh [port]
set -euo pipefail
D="$(cd "$(dirname "$0")" && pwd)"
rm -rf "$D/build" && mkdir -p "$D/build"
javac -d "$D/build" "$D"/src/*.java
exec java -cp "$D/build" StubServer "$D" "${1:-8899}"
