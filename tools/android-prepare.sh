#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that it resolved (target/aar-*.txt),
# puts its classes in target/classes (test-scope ones in target/test-classes), and compiles its
# res/ with the app's through Debian's aapt into the R classes and target/chatmeet.ap_, which
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()

unpack() { # unpack <aar> <classes dir> <with res>
    local d=$t/aar/$(basename "$1" .aar) j
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    [ "$3" = res ] && [ -d "$d/res" ] || return 0
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    # the support library's res clash with androidx's; its R comes from the same names there
    [[ "$1" != */com/android/support/* ]] || return 0
    # aapt 1 rejects some newer resource forms: rewrite them in the unpacked copy
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
        -e 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
}

main=$(tr ':' '\n' < "$t/aar-main.txt")
for a in $main; do unpack "$a" "$t/classes" res; done
for a in $(tr ':' '\n' < "$t/aar-test.txt"); do
    grep -qxF "$a" <<< "$main" || unpack "$a" "$t/test-classes" nores
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/chatmeet.ap_"

printf 'android_resource_apk=%s\nandroid_custom_package=velsarel.chatmeet\n' "$t/chatmeet.ap_" \
    > "$t/test-classes/com/android/tools/test_config.properties"
