#!/usr/bin/env bash
# Runs Debian's aapt over the app's res and the AAR libraries' res: R.java for the app and each library package
# (-J), and the resource package Robolectric loads (-F), plus Robolectric's test_config.properties.
# Usage: android-res.sh <src/main> <deps/target/aar> <app/target> <app package> <framework-res.apk>
set -euo pipefail
main=$1; aars=$2; out=$3; pkg=$4; fw=$5
work=$out/aar-res; rm -rf "$work" "$out/generated-sources/r"; mkdir -p "$work" "$out/generated-sources/r" "$out/android-stub/res/values"

# android:lStar (API 31) is not in Debian's API-29 framework-res: a one-attribute stub package supplies it.
cat > "$out/android-stub/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > "$out/android-stub/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M "$out/android-stub/AndroidManifest.xml" -S "$out/android-stub/res" -F "$out/android-stub/stub.apk"

res_args=(-S "$main/res"); pkgs=()
for d in "$aars"/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$work/$n"
    # aapt1 text fixes for the copied library res only (never the app's).
    find "$work/$n" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"/>#<attr name="\1"/>#g' \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
    find "$work/$n" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$work/$n")
  fi
  if [ -f "$d/AndroidManifest.xml" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; }; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# The code also reads R under com.example.commonsdk (the old commonsdk module) and com.umeng.umzid.
pkgs+=(com.example.commonsdk com.umeng.umzid)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$pkg" | paste -sd:)

rm -f "$out/resources.ap_"
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$fw" -I "$out/android-stub/stub.apk" \
  --extra-packages "$extra" "${assets[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" 2>&1 | { grep -vE 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount' || true; }
[ "${PIPESTATUS[0]}" = 0 ] && test -s "$out/resources.ap_"

cfg=$out/generated-test-resources/android/com/android/tools; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<X
android_resource_apk=$out/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=$pkg
X
