#!/bin/bash
# The start: builds, then runs the app under Robolectric with the platform stand-in (TWXStart).
# Usage: bash build/start.sh reviewer [png] | bash build/start.sh plain PROJECT_ID [png]
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile
mvn -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp %classpath com.allalin.twixlreader.TWXStart $*"
