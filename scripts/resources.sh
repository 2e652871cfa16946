#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path,
# links the app's and the libraries' resources with Debian's aapt2 into the resource apk
# that Robolectric loads, and writes the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/res-flat $T/generated-sources/r
mkdir -p $T/aar $T/res-flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
flats=()
pkgs=com.handmark.pulltorefresh.library
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d $T/aar/$name
    [ -f $T/aar/$name/classes.jar ] && unzip -q -o $T/aar/$name/classes.jar -d $T/classes
    if [ -d $T/aar/$name/res ] && [ -n "$(ls -A $T/aar/$name/res)" ]; then
        aapt2 compile --dir $T/aar/$name/res -o $T/res-flat/$name.zip
        flats+=($T/res-flat/$name.zip)
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)
    fi
done
# The pull-to-refresh library is served only as sources and resources (apklib).
rm -rf $T/apklib/ptr && mkdir -p $T/apklib/ptr && unzip -q -o $T/apklib/library-*.apklib -d $T/apklib/ptr
# These use android.util.FloatMath (gone since API 23) and nothing in the app needs them.
rm -rf $T/apklib/ptr/src/com/handmark/pulltorefresh/library/PullToRefreshWebView*.java \
       $T/apklib/ptr/src/com/handmark/pulltorefresh/library/extras
aapt2 compile --dir $T/apklib/ptr/res -o $T/res-flat/ptr.zip
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
# Linked against android-all 14: aapt2 can't read 15's table, and Debian's framework-res (API 29)
# lacks android:attr/lStar, which androidx.core's resources use.
if ! aapt2 link -o $T/resources.apk --manifest src/main/AndroidManifest.xml \
    -I $T/sdk/android-all.jar $([ -d src/main/assets ] && echo -A src/main/assets) --auto-add-overlay \
    --java $T/generated-sources/r --extra-packages $pkgs \
    "${flats[@]}" $T/res-flat/ptr.zip $T/res-flat/app.zip > $T/aapt2.log 2>&1; then
    grep -v 'Unknown chunk type' $T/aapt2.log >&2
    echo "aapt2 link failed" >&2
    exit 1
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.dratatec.pregnant.fortyweeks
PROPS
