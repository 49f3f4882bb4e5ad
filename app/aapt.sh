#!/bin/sh
# Compiles the app's resources with every AAR's res/ into target/resources.ap_ and writes R with
# final ids (target/generated-sources/r); then tells Robolectric where they are.
set -e
aar=$1
framework=$2
res="-S res"
packages=""
for dir in "$aar"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$pkg"
    fi
done
mkdir -p assets target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml $res --extra-packages "$packages" \
    -A assets -I "$framework" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$(pwd)/AndroidManifest.xml
android_custom_package=tw.selnevio.mm.declmobile
PROPS
