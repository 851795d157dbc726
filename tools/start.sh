#!/usr/bin/env bash
# Starts the program: brings up the local servers, then runs the app from SplashActivity in
# Robolectric (its host here) and prints the screen it reaches (src/test/.../AppMain.java).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
"$base/tools/servers.sh"
cd "$base"
mvn -q test -Dtest=AppMain -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false 2>&1 | grep -v "^\[Robolectric\] WARN"
