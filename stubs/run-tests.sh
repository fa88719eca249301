#!/usr/bin/env bash
# The README's test command: on a clean Debian checkout, as root, installs what is needed, builds, starts
# pcscd and the virtual card (stubs/start.sh), and runs the tests under Xvfb.
set -euo pipefail
cd "$(dirname "$0")/.."
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq openjdk-17-jdk maven gcc libpcsclite-dev zlib1g-dev libssl-dev pcscd vsmartcard-vpcd xvfb xauth >/dev/null
mvn -B -q package -DskipTests
bash stubs/start.sh
xvfb-run -a mvn -B test
