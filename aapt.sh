#!/bin/sh
# Compiles the Android resources with Debian's aapt (run by the build in generate-sources):
# R.java for the app, for the maker's library packages and for each unpacked AAR with resources,
# the resource apk that Robolectric loads, and Robolectric's test_config.properties.
set -e
T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
res=""; pkgs="com.zalmevik.hiphone.webappbase:com.zalmevik.hitv.hicloud.account"
for d in $T/aar/*; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ms.smartsoundbox
P
