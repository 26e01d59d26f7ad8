#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support library's AARs (their classes go to
# target/classes), makes R with aapt from src/main/res and the AARs' res/, and writes the
# resource table and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/classes $out/aar-x $out/generated-sources/r $out/test-classes/com/android/tools
res_args=(-S src/main/res)
packages=()
for aar in $out/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd $out/classes && jar xf "$top/$jar")
  done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $out/classes/META-INF
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I $framework -J $out/generated-sources/r --extra-packages "$extra" -F $out/resources.ap_
{
  echo "android_resource_apk=$top/$out/resources.ap_"
  echo "android_merged_manifest=$top/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"
  [ -d src/main/assets ] && echo "android_merged_assets=$top/src/main/assets"
  true
} > $out/test-classes/com/android/tools/test_config.properties
