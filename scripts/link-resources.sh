#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (their classes into target/classes) and
# links the app's and the AARs' resources with aapt into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/generated-sources/r $t/assets
for f in $t/aar-files/*.aar; do
    d=$t/aars/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        # aapt v1 cannot read these forms of the newer build tools.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' {} +
        find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
done
# The app's resources win, then material's, preference's and appcompat's over the rest.
res=(-S src/main/res)
pkgs=()
for d in $(ls -d $t/aars/material-* $t/aars/preference-* $t/aars/appcompat-* $t/aars/* | awk '!seen[$0]++'); do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
