#!/usr/bin/env bash
# Puts Android libraries (AARs) and resources where Maven and Robolectric find them:
# - each AAR's classes.jar is unpacked into target/classes (target/test-classes for test AARs);
# - aapt2 (Debian's) compiles the app's res and each AAR's res, links them against Debian's
#   framework-res.apk, writes R.java for the app and each library package, and packs
#   target/resources.ap_ for Robolectric (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_AARS='androidx.test.'
rm -rf $T/aar-x $T/res-flat $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-x $T/res-flat $T/generated-sources/r
packages=()
overlays=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  mkdir -p "$x"
  unzip -q -o "$aar" -d "$x"
  dest=$T/classes
  [[ $name == $TEST_AARS* ]] && dest=$T/test-classes
  [[ -f $x/classes.jar ]] && unzip -q -o "$x/classes.jar" -d "$dest"
  if [[ $name != $TEST_AARS* && -d $x/res ]] && [[ -n $(ls -A "$x/res") ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
    aapt2 compile --dir "$x/res" -o "$T/res-flat/$name.zip"
    overlays+=(-R "$T/res-flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
assets=()
[[ -d src/main/assets ]] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r \
  --auto-add-overlay ${extra:+--extra-packages "$extra"} "${overlays[@]}" -R $T/res-flat/app.zip \
  "${assets[@]}" --min-sdk-version 21 --target-sdk-version 34 -o $T/resources.ap_
