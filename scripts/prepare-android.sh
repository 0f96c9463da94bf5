#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts Maven can't handle itself:
# unpacks each AAR's jars onto the class path and makes R classes and the resource table with aapt.
set -euo pipefail
target=$1
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$gen"
for dir in main:classes test:test-classes; do
  for aar in "$aars/${dir%%:*}"/*.aar; do
    [ -e "$aar" ] || continue
    out=${aar%.aar}
    if [ ! -d "$out" ]; then
      unzip -q -o "$aar" -d "$out"
      # aapt v1 (API 29 framework) knows neither the <id name=""/> shorthand nor android:lStar.
      [ -d "$out/res" ] && find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#android:lStar#android:forceDarkAllowed#g' {} +
    fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/${dir##*:}"
    done
  done
done
res=() packages=()
for out in "$aars"/main/*/; do
  [ -d "$out/res" ] && res+=(-S "$out/res")
  # Libraries read their own assets at run time (pdfbox-android: glyph lists, font metrics).
  [ -d "$out/assets" ] && res+=(-A "$out/assets")
  [ -f "$out/R.txt" ] && [ -s "$out/R.txt" ] && packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# The app's own R.java (src/main/java) is the one compiled; the library R classes come from aapt.
rm -f "$gen/com/melrinix/speechmakerandroid/R.java"
find "$gen" -name R.java -exec sed -i -e 's/ColorStateListItem_android_forceDarkAllowed/ColorStateListItem_android_lStar/' \
  -e 's/0x0101058c/0x01010647/g' {} +
# Room's processor (kapt) reads the Kotlin sources of data/db alone, so that its own copy of
# AudienceFeedbackDao_Impl doesn't clash with the first commit's Java one there.
rm -rf "$target/kapt-src" "$target/generated-sources/kapt" && mkdir -p "$target/kapt-src"
cp src/main/java/com/melrinix/speechmakerandroid/data/db/*.kt "$target/kapt-src/"
