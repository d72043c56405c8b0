#!/bin/bash
# The start command: builds what is missing, writes the test class path once, then starts the stand-in servers and
# the app under Robolectric (src/test/java/com/cyteria/elefin/AppMain.kt), driven by one command a line from stdin.
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null >&2
exec java -Delefin.app=1 -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" \
  -cp target/test-classes:target/classes:$(cat target/test.classpath) com.cyteria.elefin.AppMain
