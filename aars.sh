#!/bin/bash
# Called by Maven (antrun) before compiling: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, makes R with aapt and tells Robolectric where the
# resources are. Arguments: target directory, app package.
set -e
t=$1
res="-S src/main/res"
pkgs=""
for a in "$t"/aars/*.aar; do
    d=$t/aars-unpacked/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d "$t/classes"
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
for a in "$t"/test-aars/*.aar; do
    d=$t/aars-unpacked/$(basename "$a" .aar)
    mkdir -p "$d" "$t/test-classes"
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d "$t/test-classes"
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res \
    -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$2" \
    > "$t/test-classes/com/android/tools/test_config.properties"
