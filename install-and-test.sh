#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework resources; Maven and a JDK where
# missing) and runs all tests.
set -euo pipefail
cd "$(dirname "$0")"
packages="aapt android-framework-res"
command -v mvn >/dev/null || packages="$packages maven"
command -v javac >/dev/null || packages="$packages openjdk-17-jdk-headless"
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $packages
mvn -B test
