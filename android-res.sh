#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the support library AARs' classes on the classpath and makes
# R and target/resources.ap_ with Debian's aapt (packages aapt and android-framework-res).
set -eu
shopt -s nullglob
T=target
res=() pkgs=()
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$T/aar-x/$name" ] && continue
    unzip -qo "$aar" -d "$T/aar-x/$name"
    out="$T/classes"
    [[ $aar == */aar-test/* ]] && out="$T/test-classes"
    [ -f "$T/aar-x/$name/classes.jar" ] && unzip -qo "$T/aar-x/$name/classes.jar" -d "$out"
    if [[ $aar == */aar/* ]]; then
        [ -d "$T/aar-x/$name/res" ] && res+=(-S "$T/aar-x/$name/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-x/$name/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Robolectric's binary resources load that apk
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
EOF
