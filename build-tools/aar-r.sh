#!/bin/bash
# Maven puts no AAR on a class path: unzip each copied AAR, put its classes on the class path
# (Robolectric's own androidx test AARs on the test class path) and make R with Debian's aapt.
set -e
T=target
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p $T/aar/$n
  unzip -qo "$a" -d $T/aar/$n
  case $n in androidx.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f $T/aar/$n/classes.jar ]; then unzip -qo $T/aar/$n/classes.jar -d $out -x 'META-INF/*' || [ $? -eq 11 ]; fi
  if [ -d $T/aar/$n/res ]; then RES="$RES -S $T/aar/$n/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FRAMEWORK" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition \
  -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.app.seduction.social.network\n' \
  "$B/$T/resources.ap_" "$B/src/main/AndroidManifest.xml" "$B/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
