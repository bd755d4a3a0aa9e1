#!/usr/bin/env bash
# Unpacks the support library's .aar files (classes into target/classes) and runs Debian's aapt
# over the app's resources and theirs: it writes R (app and library packages) and
# target/resources.ap_, which Robolectric reads.
set -euo pipefail
t="${1:-target}"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The project keeps its own Manifest (permission names); aapt writes one too.
rm -f "$t/generated-sources/r/br/com/alrilix/irrigatorpro/Manifest.java"
