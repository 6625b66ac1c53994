#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR into target/resources.ap_ and R classes.
set -e
cd "$(dirname "$0")"
t=$(realpath -m "${1:-target}")
args=(); pk=(com.norvalia com.nornenix com.solritra.ekomoneytransfer)
for f in $t/aarfiles/*.aar; do n=$(basename "$f" .aar); [ -d $t/aar/$n ] || { mkdir -p $t/aar/$n; unzip -qo "$f" -d $t/aar/$n; }; done
for d in $t/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elneno
P
