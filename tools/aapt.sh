#!/usr/bin/env bash
# Makes R and the resource table from src/main/res and the AARs' resources with Debian's aapt,
# and puts the AARs' classes where javac and the tests find them.
set -e
T=${1:-target}
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
ress=()
pkgs=()
for dir in aars test-aars; do
  for aar in $T/$dir/*.aar; do
    [ -e "$aar" ] || continue
    [ $dir = test-aars ] && [ -e "$T/aars/$(basename "$aar")" ] && continue
    x=$T/aar-x/$(basename "$aar" .aar)
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    dest=$T/classes
    [ $dir = test-aars ] && dest=$T/test-classes
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $dest -x 'META-INF/*'
    if [ $dir = aars ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      find "$x/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      ress+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mbit.lyricsvideostatus
P
