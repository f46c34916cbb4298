#!/usr/bin/env bash
# Builds the plug-in and starts the Paper/Spigot stand-in server (stubs/) with the fresh jar in
# server/plugins. Options go to the server: --spigot, --webhook PORT. Console lines come on stdin.
set -e
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install >&2
mvn -B -q package -DskipTests >&2
mkdir -p server/plugins
cp target/CrMiravik.jar server/plugins/
cd server
exec java -jar ../stubs/target/standin-server-1.0.0-server.jar "$@"
