#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes, where javac and
# Robolectric find them, and makes R.java and the resource apk from src/main/res and the AARs' res (Debian's aapt).
set -e
cd "$(dirname "$0")/../target"
res=() packages=()
mkdir -p classes generated-sources/r
for aar in aars/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
