#!/bin/bash
# Android packaging step of the Maven build (Maven knows neither AARs nor aapt).
# $1 = target dir, $2 = framework to link against (-I): Debian's /usr/share/android-framework-res/framework-res.apk
# Unpacks each AAR, puts its classes.jar and libs/*.jar on the class path (test AARs: test-classes), runs Debian's
# aapt on src/main/res plus every AAR's res/ to write R for the app, for com.S2i.s2i and every AAR package, and the
# binary resources, and writes Robolectric's test_config.properties.
# An AAR whose res is nothing but aapt2-style <id name="x"/> declarations (savedstate 1.1.0, lifecycle-runtime and
# -viewmodel 2.3.1) is left out; its ids are declared in src/main/res/values/androidx_ids.xml (checked here).
set -e
T=$1; IJAR=$2; B=$(dirname "$0")
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
rm -rf $T/aars $T/test-aars; mkdir -p $T/aars $T/test-aars $T/classes $T/test-classes
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $T/aars/$n; (cd $T/aars/$n && jar xf $f); done
for f in $T/test-aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $T/test-aars/$n; (cd $T/test-aars/$n && jar xf $f); done
for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf $j); done
for j in $T/test-aars/*/classes.jar; do [ -f "$j" ] && (cd $T/test-classes && jar xf $j); done
rm -rf $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF
RES=""; PKGS="com.S2i.s2i"
for d in $T/aars/*/; do
  n=$(basename $d)
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"; fi
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] || continue
  if [ "$(find $d/res -type f)" = "$d/res/values/values.xml" ] && grep -q '<id ' $d/res/values/values.xml \
     && ! grep -vqE '^\s*(<\?xml[^>]*\?>|<resources[^>]*>|</resources>|<id name="[^"]+"\s*/>)?\s*$' $d/res/values/values.xml; then
    for id in $(grep -o '<id name="[^"]*"' $d/res/values/values.xml | cut -d'"' -f2); do
      grep -rqs "type=\"id\" name=\"$id\"\|name=\"$id\" type=\"id\"" $B/src/main/res/values* \
        || { echo "ERROR: $n declares id $id in aapt2-only form; add <item type=\"id\" name=\"$id\"/> to src/main/res/values/androidx_ids.xml" >&2; exit 1; }
    done
    continue
  fi
  RES="$RES -S $d/res"
done
# assets: the app's own, every AAR's, and those map2d reads from inside its jar
rm -rf $T/merged-assets; mkdir -p $T/merged-assets
[ -d $B/src/main/assets ] && cp -r $B/src/main/assets/. $T/merged-assets/
for d in $T/aars/*/; do [ -d $d/assets ] && cp -rn $d/assets/. $T/merged-assets/ || true; done
for j in $T/asset-jars/*.jar; do [ -f "$j" ] && (cd $T/merged-assets && unzip -qo $j "assets/*" && cp -rn assets/. . && rm -rf assets) || true; done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -S $B/src/main/res $RES \
  --extra-packages "$PKGS" -M $B/src/main/AndroidManifest.xml -A $T/merged-assets -I "$IJAR" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_custom_package=com.selvara.yanbang
P
