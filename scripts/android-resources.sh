#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the AAR dependencies, links the app's resources with
# Debian's aapt against the API 29 framework, compiles R for the app and the libraries, and tells
# Robolectric where the manifest and the resource APK are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/aars" "$t/generated-sources/r" "$t/r-classes"
rm -rf "$t/aars"/* "$t/generated-sources/r"/*

res_args=()
packages=()
unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$t/aars/$name"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on a redeclared android: attribute.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#(<attr[^>]*)format="[^"]*"([^>]*name="android:[^"]+")#\1\2#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in "$t"/aars-main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars-test/*.aar; do
    [ -f "$t/aars-main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

# aapt v1 rejects forward @id references: declare every @+id once.
ids="$t/ids-res/values"
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$base/src/main/res" "$t/aars" --include='*.xml' 2>/dev/null \
        | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.syrivan.fmsmdvr$' | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -S "$t/ids-res" \
    -I "$framework" -F "$t/resources.ap_" -m -J "$t/generated-sources/r" --extra-packages "$extra"
javac -nowarn -d "$t/classes" $(find "$t/generated-sources/r" -name '*.java')

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.syrivan.fmsmdvr
PROPS
