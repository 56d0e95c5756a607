#!/usr/bin/env bash
# Android AAR + resource step for a plain Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources (see pom.xml), after
# maven-dependency-plugin:build-classpath has written the AAR lists:
#   target/aar/main.txt  compile-scope AARs (support library, ...), dependency order
#   target/aar/test.txt  test-only AARs (androidx.test:monitor, espresso-idling-resource)
# It
#   1. unzips every AAR, and the classes.jar (and libs/*.jar) inside it into
#      target/classes (main) or target/test-classes (test), so that javac, kotlinc
#      and surefire see them (Maven itself never puts an AAR on a class path);
#   2. runs Debian's aapt once over src/main/res + every AAR's res/ to generate
#      R.java for the app package, for each AAR's own package (from its
#      AndroidManifest.xml) and for the extra packages below, and to link a
#      binary resource APK (target/android/resources.ap_);
#   3. writes com/android/tools/test_config.properties into target/test-classes
#      so that Robolectric (binary resources mode) loads that APK.
set -euo pipefail

BASE=$(cd "${1:-.}" && pwd)
T="$BASE/target"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
EXTRA_PACKAGES=(ru.pelraro.mailapp ru.pelraro.resources)

MANIFEST="$BASE/src/main/AndroidManifest.xml"
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PACKAGE=$(manifest_package "$MANIFEST")

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

UNPACKED="$T/aar/unpacked"
GEN="$T/generated-sources/r"
OUT="$T/android"
rm -rf "$UNPACKED" "$GEN" "$OUT"
mkdir -p "$UNPACKED" "$GEN" "$OUT" "$T/classes" "$T/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")   # first -S wins: app resources override libraries
PACKAGES=("${EXTRA_PACKAGES[@]}")
i=0
for scope in main test; do
  classes_dir="$T/classes"; [ "$scope" = test ] && classes_dir="$T/test-classes"
  list="$T/aar/$scope.txt"
  [ -s "$list" ] || continue
  mapfile -t aars < <(tr ':' '\n' < "$list")   # ':'-separated, Maven dependency order
  for aar in "${aars[@]}"; do
    i=$((i + 1))
    dir="$UNPACKED/$(printf '%02d' "$i")-$(basename "$aar" .aar)"   # index: android.arch.core:runtime and
    unzip -q -o "$aar" -d "$dir"                                    # android.arch.lifecycle:runtime share a file name
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes_dir"; fi
    done
    rm -f "$classes_dir/META-INF/MANIFEST.MF"
    [ "$scope" = main ] || continue           # test AARs: classes only
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then              # the library's code uses <its package>.R
      PACKAGES+=("$(manifest_package "$dir/AndroidManifest.xml")")
    fi
  done
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)


"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"


# The "merged" manifest is the app's own: the AAR manifests used here declare no components.
cp "$MANIFEST" "$OUT/AndroidManifest.xml"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: $i AARs, R for $APP_PACKAGE:$EXTRA"
