#!/bin/bash
# Builds R (app and libraries), the resource package that Robolectric loads, and puts the
# AARs' classes on the class path (target/classes, and target/test-classes for test-only AARs).
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

for f in "$T"/aar-files/*.aar "$T"/test-aar-files/*.aar; do
    [ -f "$f" ] || continue
    d="$(dirname "$f" | sed 's/-files$/s/')/$(basename "$f" .aar)"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
unpack() { # aar dir, destination
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
res=(-S src/main/res)
packages=()
for aar in "$T"/aars/*/; do
    unpack "$aar" "$T/classes"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/test-aars/*/; do
    [ -d "$aar" ] && unpack "$aar" "$T/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets -I "$FRAMEWORK_RES" --extra-packages "$extra" -F "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dralerel
PROPS
