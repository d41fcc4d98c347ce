#!/bin/sh
# The start: builds the app and runs MainActivity in Robolectric with the stand-ins of stubs/.
# Commands come one a line on standard input: tap <text or id>, back, rotate, allow, deny, screen,
# wait, quit.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx2g --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.zenbenia.listentube.host.Start
