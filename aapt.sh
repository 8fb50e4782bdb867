#!/usr/bin/env bash
# Run by the build (pom.xml) in target/: unpacks the AARs that Maven copied to aars/, puts their classes
# in classes/, and has Debian's aapt make R for the app and every library, and the resource apk (with
# the assets) that Robolectric loads through com/android/tools/test_config.properties.
set -e
base=$(dirname "$PWD")
framework=/usr/share/android-framework-res/framework-res.apk
res= packages=
mkdir -p classes generated-sources/r
for file in aars/*.aar; do
  aar=aar/$(basename "$file" .aar)
  mkdir -p "$aar"
  (cd "$aar" && jar xf "../../$file")
  (cd classes && jar xf "../$aar/classes.jar")
  if [ -d "$aar/res" ]; then res="$res -S $aar/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I "$framework" -J generated-sources/r -F iicc.apk --extra-packages "${packages#:}"
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=uk.co.norsanor.iicc\n' \
  "$PWD/iicc.apk" "$base/src/main/AndroidManifest.xml" \
  > test-classes/com/android/tools/test_config.properties
