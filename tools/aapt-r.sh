#!/bin/bash
# Build step run by Maven at generate-sources: unpacks the AARs, writes R for the app and the
# libraries with Debian's aapt, the resource APK Robolectric reads, and the JNI stand-in library.
set -euo pipefail
t=target; javahome="${1:-}"
rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/native
res=(-S src/main/res); pkgs=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); unzip -qo "$a" -d $t/aar/$n
  [ -f $t/aar/$n/classes.jar ] && unzip -qo $t/aar/$n/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null
  if [ -d $t/aar/$n/res ]; then res+=(-S $t/aar/$n/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$n/AndroidManifest.xml | head -1)); fi
done
for a in $t/test-aars/*.aar; do [ -e $t/aars/$(basename "$a") ] && continue
  unzip -qo "$a" classes.jar -d $t/aar/test && unzip -qo $t/aar/test/classes.jar -d $t/test-classes -x 'META-INF/*' 2>/dev/null; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.quavidex.btxinsmart
P
for c in stubs/native/*.c; do [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" "$c" -o $t/native/lib$(basename "$c" .c).so
done
