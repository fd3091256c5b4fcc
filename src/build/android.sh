#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource APK with aapt.
# Called by Maven in generate-sources, from the project folder.
set -euo pipefail
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/tmp" "$t/aar/unpacked"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  dir="$t/aar/unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$aar" in */main/*) out="$t/classes" ;; *) out="$t/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  if [ "$out" = "$t/classes" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$t/aapt" && mkdir -p "$t/aapt" "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$t/aapt" -F "$t/resources.ap_"
(cd "$t/aapt" && find . -name R.java -exec cp --parents {} ../generated-sources/r \;)
