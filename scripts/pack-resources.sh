#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, packs src/main/res with their resources
# through Debian's aapt (writing R for the app and for each AAR package) and points Robolectric
# at that pack. Called by the pom at generate-sources with the project's folder.
set -euo pipefail
base=$1
target=$base/target
res=(-S "$base/src/main/res")
packages=()

unpack() {  # unpack AAR into the folder named by its file and put its classes in $2
    local dir=$target/aar/unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
    unpacked=$dir
}

for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)")
    if [ -d "$unpacked/res" ]; then
        # aapt1 knows <item type="id"/> but not the newer <id/> tag
        find "$unpacked/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$unpacked/res")
    fi
done
# AARs that only the tests use (Robolectric's own) go to the test classes
for aar in "$target"/aar/test/*.aar; do
    if [ ! -e "$target/aar/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
    > "$target/test-classes/com/android/tools/test_config.properties"
