#!/usr/bin/env bash
# Called by pom.xml. "main": unpacks the AARs that maven-dependency-plugin copied, puts their
# classes into target/classes and runs Debian's aapt, which writes R (target/generated-sources/r)
# and target/resources.ap_ for Robolectric. "test": puts the test-only AARs' classes into
# target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# unpack AAR_FOLDER CLASS_FOLDER: each AAR into target/aar/unpacked/NAME, its jars into CLASS_FOLDER
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
            (cd "$2" && for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && jar xf "$jar"; done; true)
        fi
        echo "$dir"
    done
}

if [ "$1" = test ]; then
    unpack "$target/aar/test" "$target/test-classes" > /dev/null
    exit 0
fi

resources=()
packages=()
for dir in $(unpack "$target/aar/main" "$target/classes"); do
    [ -d "$dir/res" ] || continue
    # aapt v1 does not read these aapt2-era forms
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
