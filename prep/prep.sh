#!/bin/bash
# Prepares what Maven cannot: the AARs' classes (one merged jar), the aapt v1 resource link (R.java + resources.ap_)
# and Robolectric's test_config.properties. Output in build/android. Run from anywhere: bash prep/prep.sh
#   FW=<framework apk>  (default: Debian's framework-res.apk, package android-framework-res)
set -euo pipefail
cd "$(dirname "$0")/.."; R=$PWD; B=${B:-$R/build/android}; FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$B"; mkdir -p "$B"/{deps,x,classes,gen,assets,test-config/com/android/tools}
mvn -B -q -f prep/aars-pom.xml dependency:copy-dependencies -DoutputDirectory="$B/deps"
mvn -B -q -f prep/ae-pom.xml package -Dandroid.build="$B"   # -> $B/kotlin-android-extensions-unshaded.jar
S=""; P=""
for f in "$B"/deps/*.aar; do b=$(basename "$f" .aar); d=$B/x/$b; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/classes" -x 'META-INF/*'
  for l in "$d"/libs/*.jar; do [ -f "$l" ] && unzip -q -o "$l" -d "$B/classes" -x 'META-INF/*'; done
  P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 gaps: <id> tag, format= on android: attrs, fraction-valued <dimen>; API-31+ folders (not in API-29 framework-res)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    rm -rf "$d"/res/*-v3[1-9] "$d"/res/*-v3[1-9]-*
    S="$S -S $d/res"
  fi
done
for j in "$B"/deps/*.jar; do unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*'; done
(cd "$B/classes" && jar cf "$B/aar-classes.jar" .)
# aapt v1 wants every @+id declared before any @id use across overlays: declare them all up front
mkdir -p "$B/x/_ids/res/values"
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res $(echo $S | sed 's/-S //g') | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$B/x/_ids/res/values/ids.xml"
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml \
  -S src/main/res $S -S "$B/x/_ids/res" -I "$FW" -J "$B/gen" -F "$B/resources.ap_"
cat > "$B/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$B/resources.ap_
android_merged_manifest=$R/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_custom_package=com.veltaria
P
echo "prep: $(ls "$B"/deps | wc -l) deps, $(find "$B/gen" -name R.java | wc -l) R.java, $(du -h "$B/aar-classes.jar" | cut -f1) aar-classes.jar"
