#!/bin/bash
# Called by Maven (exec-maven-plugin, generate-sources) from the project base dir.
# $1 = AAR files of compile+runtime scope, $2 = AAR files of all scopes (':'-separated, classpath order).
# - unpacks each AAR under target/aars/<name>/ and makes its res/ digestible for Debian's aapt (API 29)
# - puts the classes of main AARs into target/classes, of test-only AARs into target/test-classes
# - runs aapt: the app's R.java into target/generated-sources/r, every AAR package's R compiled
#   straight into target/classes, and target/resources.ap_ for Robolectric
# - writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# packages whose R class is in the tree (src/main/java): aapt makes none for them
OWN_R=" androidx.recyclerview androidx.coordinatorlayout androidx.viewpager "
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
STAMP="$T/aars/.done"
if [ -f "$STAMP" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res $(ls -d src/main/assets 2>/dev/null) src/build -newer "$STAMP" | head -1)" ]; then
  exit 0
fi
IFS=: read -r -a MAIN <<< "${1:-}"
IFS=: read -r -a ALL <<< "${2:-}"

# public framework attributes that this aapt knows
KNOWN="$T/aars/framework-attrs.txt"
[ -s "$KNOWN" ] || aapt dump resources "$FRAMEWORK" \
  | sed -nE 's#.*spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+): flags=0x40000000.*#\1#p' | sort -u > "$KNOWN"

unpack() { # aar-file classes-dir
  local aar=$1 dest=$2 dir j
  dir="$T/aars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then perl src/build/res-compat.pl "$KNOWN" "$dir/res"; fi
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    j=$(realpath "$j")
    (cd "$dest" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
  done
}

RES=() PKGS=()
for aar in "${MAIN[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar" "$T/classes"
  dir="$T/aars/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [[ "$OWN_R" != *" $pkg "* ]] && PKGS+=("$pkg")
done
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  case ":${1:-}:" in *":$aar:"*) continue;; esac
  unpack "$aar" "$T/test-classes"
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
APP=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
rm -rf "$T/aapt-r" && mkdir -p "$T/aapt-r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/aapt-r" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
# the app's R goes to the compilers; the libraries' R classes (large) are compiled here, once
APPDIR=${APP//.//}
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r/$APPDIR"
mv "$T/aapt-r/$APPDIR/R.java" "$T/generated-sources/r/$APPDIR/"
find "$T/aapt-r" -name R.java > "$T/aapt-r/files.txt"
javac -nowarn --release 17 -d "$T/classes" @"$T/aapt-r/files.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
EOP
touch "$STAMP"
