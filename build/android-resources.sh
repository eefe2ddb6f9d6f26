#!/usr/bin/env bash
# Makes what the Android build tools would: unpacks the AAR dependencies onto the class path,
# runs aapt for R.java and the resource APK, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"
    [ "$scope" = test ] && dest="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt (v1) knows neither aapt2's short id form nor android:lStar (API 31).
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>||g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$T/aar"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

# androidx.core reads ColorStateListItem_android_lStar, which the API 29 framework lacks.
grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r" | while read -r r; do
    sed -i 's|\(\( *\)public static \(final \)\?int ColorStateListItem_lStar=\([0-9]*\);\)|\1\n\2public static \3int ColorStateListItem_android_lStar=\4;|' "$r"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.mirira.dropbox.uploading
PROPS
