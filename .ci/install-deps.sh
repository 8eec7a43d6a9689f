#!/usr/bin/env bash
# Debian packages the build needs: aapt (resource compiler) and the framework resources it links against.
set -e
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then exit 0; fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res
