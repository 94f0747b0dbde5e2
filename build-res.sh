#!/bin/bash
# Usage: build-res.sh <basedir> <build-dir>
# Runs after dependency:copy-dependencies has copied the AARs to <build-dir>/aar-files and <build-dir>/test-aar-files.
set -euo pipefail
BASE=$1; T=$2
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$T/aars" "$T/test-aars"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
for kind in aars test-aars; do
  for f in "$T/${kind%s}-files"/*.aar; do
    if [ ! -f "$f" ]; then continue; fi
    dest="$T/$kind/$(basename "$f" .aar)"; mkdir -p "$dest"; unzip -qo "$f" -d "$dest"
  done
done

# AAR classes.jar (+ libs/*.jar) -> class path: app libraries into target/classes, test-only ones into target/test-classes
unpack_classes() { # <aar dir> <dest>
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
for d in "$T"/test-aars/*/; do
  if [ -d "$d" ]; then unpack_classes "${d%/}" "$T/test-classes"; fi
done

res=(-S "$BASE/src/main/res")   # app res first: it wins over the library overlays
pkgs=()
for d in "$T"/aars/*/; do
  d=${d%/}
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# one aapt run: R.java for the app and every library package, plus the resource APK
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res[@]}" -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"

# Robolectric (binary resources) reads this from the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=phone.speed.master
PROPS
echo "build-res: ${#pkgs[@]} library packages, $(find "$GEN" -name R.java | wc -l) R.java files"
