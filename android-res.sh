#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/dependency, then makes R and the packaged
# resources with Debian's aapt (the app's res first, then each library's).
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
mkdir -p target/tmp target/generated-sources/r
for aar in target/dependency/*/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes=target/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && classes=target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ "$classes" = target/classes ] || continue
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name="x"/>
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        res+=(-S "$dir/res")
    fi
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
