#!/usr/bin/env bash
# Starts the stand-ins in the background, then the example application on port 8080
# (build first with: mvn -B verify). Ctrl-C stops them all.
set -euo pipefail
cd "$(dirname "$0")"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -jar stubs/error-catalog/target/error-catalog-stub.jar stubs/error-catalog/catalog.json 9004 &
java -jar stubs/pubsub/target/pubsub-stub.jar 8085 orders=orders-pull,orders-listener &
java -cp stubs/soap/target/soap-stub.jar SoapStub deimos s3cret 8089 &
java -jar example/target/example.jar "$@"
