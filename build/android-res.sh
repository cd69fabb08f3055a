#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path,
# and makes R and target/resources.ap_ with Debian's aapt (apt-get install aapt android-framework-res).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
for a in $t/aars/*/*.aar; do
    scope=$(basename "$(dirname "$a")")
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$out"
    fi
    if [ "$scope" != test ] && [ -d "$d/res" ]; then
        res+=(-S "$d/res")
    fi
done
packages=com.bramerel.libcommon:com.bramerel.libcollage:com.bramerel.libsquare:com.bramerel.libphotoselector
packages=$packages:com.miribex.libfreestyle:org.keeplive
packages=$packages:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
packages=$packages:android.support.v7.appcompat:android.support.v7.recyclerview:com.bumptech.glide
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $packages -J $t/generated-sources/r -F $t/resources.ap_
# Robolectric reads the merged manifest and the binary resources from here.
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.bramerel.collagedemo
EOF
