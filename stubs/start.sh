#!/usr/bin/env bash
# Starts what the card jobs need on this machine, after the build (mvn package): pcscd, whose vsmartcard-vpcd
# driver shows reader "Virtual PCD 00 00", and the virtual ID card (stubs/java/stubs/VirtualCard.java) in it.
set -e
cd "$(dirname "$0")/.."
pgrep -x pcscd >/dev/null || { pcscd --foreground > target/pcscd.log 2>&1 & }
pgrep -f stubs.VirtualCard >/dev/null || { java -cp "target/classes:target/lib/*" stubs.VirtualCard > target/card.log 2>&1 & }
for i in $(seq 60); do grep -q inserted target/card.log 2>/dev/null && exit 0; sleep 1; done
echo "the virtual card did not reach the reader" >&2
exit 1
