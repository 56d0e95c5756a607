#!/usr/bin/env bash
# Starts the program under Robolectric: the application that the manifest names and its launcher
# activity; prints what the screen holds and saves it to target/screenshots/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  | grep -v '^+ \|^android-res:\|^sources:'
