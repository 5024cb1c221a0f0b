#!/bin/bash
# Builds everything and runs all tests (README's test command).
# The tests run inside a network namespace of their own (LAN discovery is real mDNS: no multicast
# may leave the machine), so Maven fetches what it needs first and then runs offline in there.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests install
mvn -B -q dependency:resolve-plugins dependency:resolve >/dev/null
mvn -B -q -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false test >/dev/null
exec unshare -n bash -c 'ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo && mvn -B -o install'
