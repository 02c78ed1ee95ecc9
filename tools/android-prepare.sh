#!/usr/bin/env bash
# Unpacks the AAR dependencies and links the app's resources with Debian's aapt (R classes and the
# resource apk that Robolectric reads). Called by Maven at generate-sources: android-prepare.sh <target dir>
set -euo pipefail; T=$1
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
R_PACKAGE=${R_PACKAGE:-}; MIN_SDK=${MIN_SDK:-21}; TARGET_SDK=${TARGET_SDK:-30}
unpack() { mkdir -p "$2"; for aar in "$1"/*.aar; do [ -e "$aar" ] || continue
  d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"; done
done; return 0; }
unpack "$T/aar/main" "$T/classes"; unpack "$T/aar/test" "$T/test-classes"
OUT=$T/aapt; rm -rf "$OUT"; mkdir -p "$OUT/res" "$OUT/r"; RES=(); PKGS=()
for d in "$T"/aar/main/*/; do n=$(basename "$d")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$OUT/res/$n"
  find "$OUT/res/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$OUT/res/$n" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  RES+=(-S "$OUT/res/$n"); done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  ${R_PACKAGE:+--custom-package "$R_PACKAGE"} -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$OUT/r" -F "$OUT/resources.ap_"
