#!/usr/bin/env bash
# Starts the example application on port 8080 (build first with: mvn -B verify).
set -euo pipefail
cd "$(dirname "$0")"
exec java -jar example/target/example.jar "$@"
