#!/bin/bash
# Runs the app as a phone would, under Robolectric (README's start command): the air conditioner's
# stand-in joins the LAN, the phone's part is done (stubs/host), the app starts and what its screen
# shows is printed. Like test.sh it runs inside a network namespace of its own (LAN discovery is real
# mDNS), so Maven fetches what it needs first and then runs offline in there.
set -e
cd "$(dirname "$0")"
mvn -B -q -pl 001_com -am -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false test >/dev/null
exec unshare -n bash -c 'ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo && mvn -B -o -q -pl 001_com -am -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false test'
