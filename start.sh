#!/bin/bash
# Starts the API stand-in and runs an activity under Robolectric (default: the launcher, MainActivity).
# Usage: ./start.sh [quotesdiary.MainActivity | status.StatusSaver | ...]
cd "$(dirname "$0")" && mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dactivity="${1:-quotesdiary.MainActivity}" -DtrimStackTrace=false
