#!/usr/bin/env bash
# Android resource step for a Gradle-free Maven build (aapt1 from Debian: apt-get install -y aapt android-framework-res).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied every AAR (transitive ones too) to target/aars/main (compile+runtime) and target/aars/test (test).
#  1. unzips every AAR to target/aars/*/<name>/ and rewrites the few aapt2-only constructs aapt1 rejects
#  2. unzips classes.jar (+ libs/*.jar) of main AARs into target/classes, of test AARs into target/test-classes
#  3. stages manifest + app res into target/ (res/navigation, forward @id refs)
#  4. runs aapt: R.java for the app and for every AAR package (--extra-packages) -> target/generated-sources/r,
#     binary resources -> target/resources.ap_ (Robolectric reads it via test_config.properties)
set -euo pipefail
cd "${1:-.}"
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

# aapt1 cannot resolve "@id/x" when x is declared later in the same file with "@+id/x" (aapt2 can).
fix_ids() { find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} + ; }

explode() { # <dir with *.aar>: one sub-directory per AAR
  local a d
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -d "$d/res" ] || continue
    # aapt2-only syntax: <id name="x"/> shorthand; format="" on an android: attr inside <declare-styleable>
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
       s{<attr\b[^>]*/>}{my $t=$&; $t=~s/\s+format="[^"]*"// if $t=~/name="android:/; $t}ge' {} +
    fix_ids "$d/res"
  done
}

unpack_classes() { # <exploded aar dir> <dest>
  local j
  mkdir -p "$2"
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>&1 | { grep -v '^caution: excluded filename not matched' || true; } >&2
  done
}

mkdir -p "$T/aars/main" "$T/aars/test"
explode "$T/aars/main"; explode "$T/aars/test"

# --- stage manifest ------------------------------------------------------------------------
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
cp src/main/AndroidManifest.xml "$T/AndroidManifest.xml"

# --- stage app res: aapt1 has no 'navigation' type -----------------------------------------
# res/navigation/X.xml -> res/xml/X.xml plus <item type="navigation" name="X">@xml/X</item>,
# so @navigation/X in layouts and R.navigation.X in code keep working.
APPRES=$T/res-app; rm -rf "$APPRES"; cp -r src/main/res "$APPRES"
if [ -d "$APPRES/navigation" ]; then
  mkdir -p "$APPRES/values" "$APPRES/xml"
  alias="$APPRES/values/zz_navigation_aliases.xml"
  echo '<?xml version="1.0" encoding="utf-8"?><resources>' > "$alias"
  for f in "$APPRES"/navigation/*.xml; do
    n=$(basename "$f" .xml)
    mv "$f" "$APPRES/xml/$n.xml"
    echo "  <item type=\"navigation\" name=\"$n\">@xml/$n</item>" >> "$alias"
  done
  echo '</resources>' >> "$alias"
  rmdir "$APPRES/navigation"
fi
fix_ids "$APPRES"

# --- classes + resource dirs of the AARs ---------------------------------------------------
res_args=(-S "$APPRES")   # first -S wins; the AAR res dirs are overlays (--auto-add-overlay)
pkgs=()
for a in "$T"/aars/main/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$T"/aars/test/*.aar; do
  [ -f "$a" ] && unpack_classes "${a%.aar}" "$T/test-classes"
done

# --- aapt ------------------------------------------------------------------------------
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)"
