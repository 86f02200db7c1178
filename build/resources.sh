#!/bin/bash
# The build's resource step (run by Maven in generate-sources): unpacks the AARs that Maven copied
# to TARGET/aar, compiles their resources and the app's with Debian's aapt2, links them against
# Debian's framework-res.apk, and writes R.java for the app and every library package, the
# resources apk, and the test_config.properties that Robolectric reads. Maven puts no AAR on a
# class path, so each AAR's classes.jar is unpacked into TARGET/classes (those that Robolectric
# brings, from TARGET/aar-test, into TARGET/test-classes).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/flat" "$work/assets" "$work/unpacked" "$target/generated-sources/r" "$target/classes" \
  "$target/test-classes/com/android/tools"

packages=()
flats=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    flats+=(-R "$work/flat/$name.zip")
  fi
done

for aar in "$target"/aar-test/*.aar; do
  unzip -q -o -d "$target/test-classes" "$aar" classes.jar
  unzip -q -o "$target/test-classes/classes.jar" -d "$target/test-classes"
  rm "$target/test-classes/classes.jar"
done

aapt2 compile --dir "$root/src/main/res" -o "$work/flat/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -I "$framework" --auto-add-overlay --manifest "$root/src/main/AndroidManifest.xml" \
  --java "$target/generated-sources/r" --extra-packages "$extra" \
  "${flats[@]}" -R "$work/flat/app.zip" -o "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$work/assets
android_custom_package=com.dortevik.filemanager
EOF
