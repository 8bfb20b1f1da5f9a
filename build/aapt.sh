#!/bin/sh
# Makes R.java for the app and every AAR package, and the resource apk that Robolectric reads.
# Usage: aapt.sh <project dir> <aar dir> <R.java dir> <res apk> <framework-res.apk>
set -e
base=$1; aars=$2; rdir=$3; apk=$4; fw=$5
set -- -S "$base/src/main/res"
pkgs=""
for d in "$aars"/x/main/*/; do
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs="$pkgs${pkgs:+:}$p"
done
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "$@" \
  -A "$base/src/main/assets" -I "$fw" -J "$rdir" --extra-packages "$pkgs" -F "$apk"
