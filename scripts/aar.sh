#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class path) and runs Debian's aapt
# to make the R classes and the resource package Robolectric loads.
# Called by Maven in generate-sources; run from the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp=$T/aar.stamp
inputs="scripts/aar.sh $T/aar-compile.txt $T/aar-test.txt src/main/AndroidManifest.xml src/main/res src/main/assets"

if [ -f "$stamp" ] && [ -z "$(find $inputs -newer "$stamp" 2>/dev/null | head -n 1)" ] \
   && [ -d $T/generated-sources/r ] && [ -f $T/resources.ap_ ]; then
  exit 0
fi

rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/tmp
res_dirs=()
packages=(tv.miroro.hermes tv.miroro.hades tv.miroro.poseidon tv.miroro.ijk tv.miroro.zues)
n=0
unpack() {  # list file, class folder
  local list=$1 out=$2
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | grep -v '^$' > "$list.lines"
  while read -r aar; do
    n=$((n + 1))
    d=$T/aar/$n
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do  # exit 11: a jar with nothing but META-INF
      [ -f "$j" ] && { unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
    if [ "$out" = "$T/classes" ] && [ -d "$d/res" ]; then
      res_dirs+=(-S "$d/res")
    fi
    if [ "$out" = "$T/classes" ] && [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done < "$list.lines"
}
unpack $T/aar-compile.txt $T/classes
unpack $T/aar-test.txt $T/test-classes

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
touch "$stamp"
