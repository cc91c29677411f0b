#!/usr/bin/env bash
# Run by Maven after it copies the AARs into target/aars: unpacks each one, puts its classes into
# target/classes, and hands the app's res and the AARs' res to Debian's aapt, which writes R for
# the app and for every library package, and the resources apk that Robolectric loads.
# The androidx res repeat the support library's in another format, so they are left out.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=()
packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    packages+=("$package")
    if [ -d "$dir/res" ] && [[ $package != androidx.* ]]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
