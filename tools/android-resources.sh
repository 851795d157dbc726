#!/usr/bin/env bash
# Called by Maven in generate-sources: puts the classes of the AARs that Maven copied to
# <build>/aar on the class path, and compiles src/main/res with Debian's aapt into R and
# <build>/resources.ap_, which Robolectric loads through test_config.properties.
set -euo pipefail
base=$1 build=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
res_args=()
for aar in "$build"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 2>/dev/null || true)
  target="$build/classes"
  [[ $name == monitor-* ]] && target="$build/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && (cd "$target" && jar xf "$jar")
  done
  rm -rf "$target/META-INF"
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then res_args+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages com.viewpagerindicator:com.edmodo.cropper \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
# aapt writes a Manifest class for the declared permissions; the project keeps its own.
rm -f "$build/generated-sources/r/com/bravedex/birdsbeep/Manifest.java"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
