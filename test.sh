#!/bin/bash
# Builds everything and runs all tests (README's test command).
set -e
cd "$(dirname "$0")"
mvn -B -q dependency:go-offline -DexcludeReactor=true >/dev/null 2>&1 || true
mvn -B install
