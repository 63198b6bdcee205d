#!/usr/bin/env bash
# The resource step: unpacks the AARs' classes, then Debian's aapt compiles src/main/res, the payment SDK's res and
# each AAR's res into target/resources.ap_ (loaded by Robolectric) and writes R for the app, the SDK and each AAR's package.
# usage: resources.sh <target folder> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
aars=$target/aar/main
gen=$target/generated-sources/r
bash "$(dirname "$0")/unpack-classes.sh" "$aars" "$target/classes"
res=(-S src/main/res)
[ -d src/main/res-consumersdk ] && res+=(-S src/main/res-consumersdk)
packages=com.bralavan.ccconsumersdk
for d in "$aars"/*/; do
  [ -d "$d"res ] && res+=(-S "$d"res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
  [ -n "$pkg" ] && packages=$packages:$pkg
done
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
