#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR dependency on the class paths
# (compile AARs into target/classes, test-only AARs into target/test-aar-classes) and makes the R classes and
# the resources APK with Debian's aapt. Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; FW="$1"
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
read_list $T/aar-compile.txt > $T/aar-compile.lst
read_list $T/aar-test.txt | grep -vxF -f $T/aar-compile.lst > $T/aar-test.lst || true
unpack() { # $1 aar path, $2 classes folder; prints the unpack folder
  local rel=${1#*/repository/}; local d=$T/aar/$(echo "${rel%/*/*}" | tr '/' '.')
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  fi
  echo "$d"
}
RES=(-S src/main/res); PKGS=com.dratavia.ideallife:com.dratavia.module_common_business:com.sollenia.sdk
while read -r a; do
  d=$(unpack "$a" $T/classes)
  case "$a" in */androidx/*) continue;; esac   # androidx only serves APNG at run time; its resources stay out
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done < $T/aar-compile.lst
while read -r a; do unpack "$a" $T/test-aar-classes > /dev/null; done < $T/aar-test.lst
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dratavia.fangshanxia
P
