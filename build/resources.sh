#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies that target/aars.txt lists
# (their classes onto the class path), then makes R and the resource package with Debian's aapt.
set -euo pipefail
out="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
fw=/usr/share/android-framework-res/framework-res.apk
gen="$out/generated-sources/r"
rm -rf "$out/aar" "$gen"
mkdir -p "$out/aar" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
resdirs=()
pkgs=()
while read -r line; do
    path=$(grep -oE '/[^ ]+\.aar' <<<"$line") || continue
    coords=$(sed -E 's/^ +//' <<<"$line")
    dir="$out/aar/$(cut -d: -f1,2 <<<"$coords" | tr : _)"
    dest="$out/classes"
    [ "$(cut -d: -f5 <<<"$coords")" = test ] && dest="$out/test-classes"
    mkdir -p "$dir"
    unzip -qo "$path" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        pkgs+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done < "$out/aars.txt"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${resdirs[@]}" "${assets[@]}" -I "$fw" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=org.galdalin.ringtonesen
PROPS
