#!/usr/bin/env bash
# Android step of the Maven build, run by exec-maven-plugin in generate-sources:
#   build-res.sh BASEDIR BUILDDIR
# maven-dependency-plugin has already put:
#   BUILDDIR/aar/main/*.aar    the app's AARs: classes -> BUILDDIR/classes, res -> linked
#   BUILDDIR/aar/test/*.aar    test-scoped AARs (androidx.test:monitor): classes -> BUILDDIR/test-classes
#   BUILDDIR/aapt/android.jar  android-all 14: its resources.arsc is aapt2's -I
# The app's assets (src/main/assets) go into the linked apk, where Robolectric reads them.
# Then: links one resource table from the app's res and every AAR's res with Debian's aapt2,
# pins the ids of the hand-written R.java (--stable-ids), generates the libraries' R classes into
# BUILDDIR/generated-sources/aapt, and writes Robolectric's test_config.properties.
# Needs aapt2 and unzip (Debian: apt-get install aapt unzip).
set -euo pipefail

BASE=$(cd "${1:?usage: build-res.sh BASEDIR BUILDDIR}" && pwd)
T=${2:?usage: build-res.sh BASEDIR BUILDDIR}
mkdir -p "$T" && T=$(cd "$T" && pwd)
MAIN=$BASE/src/main
A=$T/aapt
GEN=$T/generated-sources/aapt
AAPT2=${AAPT2:-aapt2}
for tool in "$AAPT2" unzip; do
  command -v "$tool" >/dev/null || { echo "build-res.sh: '$tool' not found (apt-get install aapt unzip)" >&2; exit 1; }
done
rm -rf "$A/lib" "$A/testlib" "$A/flat" "$GEN"
mkdir -p "$A/lib" "$A/testlib" "$A/flat" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# 1. Unpack the AARs. Their classes go straight into the output directories, which are on
#    javac's and surefire's class paths anyway.
unpack() { # aar-file unpack-dir classes-dir
  mkdir -p "$2"
  unzip -q -o "$1" -d "$2"
  if [ -f "$2/classes.jar" ]; then unzip -q -o "$2/classes.jar" -d "$3"; fi
}
shopt -s nullglob
for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$A/testlib/$(basename "$aar" .aar)" "$T/test-classes"; done
RES_ARGS=()
EXTRA_PKGS=()
for aar in "$T"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$A/lib/$name
  unpack "$aar" "$dir" "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    "$AAPT2" compile --dir "$dir/res" -o "$A/flat/$name.zip"
    RES_ARGS+=(-R "$A/flat/$name.zip")
    if [ -s "$dir/R.txt" ]; then # the library's code uses an R class of its own package
      EXTRA_PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 2. The app's R.java is hand-written with fixed ids. Its int constants (styleable indices
#    excepted) become aapt2 --stable-ids, so the app's resources get exactly those ids.
rlist() { # prints "type/name value" for every int constant of an R.java
  awk 'match($0, /class [A-Za-z_][A-Za-z0-9_]* *[{]/) { cls = substr($0, RSTART + 6, RLENGTH - 6); sub(/ *[{]$/, "", cls) }
       match($0, /int [A-Za-z_][A-Za-z0-9_]* *= *[0-9xXa-fA-F]+/) {
         s = substr($0, RSTART + 4, RLENGTH - 4); gsub(/ /, "", s); split(s, kv, "="); print cls "/" kv[1], kv[2] }' "$1"
}
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -n1)
HAND_R=$MAIN/java/${PKG//.//}/R.java
APP_R=$GEN/${PKG//.//}/R.java
rlist "$HAND_R" | while read -r k v; do
  case $k in
    styleable/*) ;;
    style/*) printf '%s:%s = 0x%08x\n' "$PKG" "${k//_/.}" $((v)) ;; # R's AppTheme_NoActionBar is style AppTheme.NoActionBar
    *) printf '%s:%s = 0x%08x\n' "$PKG" "$k" $((v)) ;;
  esac
done > "$A/stable-ids.txt"

# 3. Link the AARs' res and the app's res (last overlay, so it wins) into one table.
"$AAPT2" compile --dir "$MAIN/res" -o "$A/flat/app.zip"
if [ ${#EXTRA_PKGS[@]} -gt 0 ]; then IFS=: ; RES_ARGS+=(--extra-packages "${EXTRA_PKGS[*]}"); unset IFS; fi
if ! "$AAPT2" link -I "$A/android.jar" --manifest "$MAIN/AndroidManifest.xml" --auto-add-overlay \
    "${RES_ARGS[@]}" -R "$A/flat/app.zip" -A "$MAIN/assets" --stable-ids "$A/stable-ids.txt" \
    --java "$GEN" -o "$A/resources.ap_" > "$A/link.log" 2>&1; then
  grep -v "Unknown chunk type" "$A/link.log" >&2; exit 1
fi

# 4. Every constant of the hand-written R.java that the app defines must equal the linked one; then
#    drop the generated app R.
declare -A LINKED
while read -r k v; do LINKED[$k]=$v; done < <(rlist "$APP_R")
bad=0
while read -r k v; do
  g=${LINKED[$k]:-}
  # R.java names more than the app defines; only the resources that the jobs use are written.
  if [ -n "$g" ] && [ $((v)) -ne $((g)) ]; then
    printf 'build-res.sh: R.%s is %d in R.java but %d (0x%08x) when linked\n' "$k" $((v)) $((g)) $((g)) >&2; bad=1
  fi
done < <(rlist "$HAND_R")
[ "$bad" = 0 ] || exit 1
rm -f "$APP_R"

# 5. Robolectric (binary resources mode) finds the linked apk through this file on the test class path.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF
