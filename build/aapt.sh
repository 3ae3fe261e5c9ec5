#!/usr/bin/env bash
# Usage: aapt.sh <basedir> <builddir> <framework-res.apk | dir with resources.arsc> [framework API level, default 29]
# Reads target/aar-main.cp and target/aar-test.cp (ordered .aar lists written by dependency:build-classpath).
#  - main AARs: classes.jar (+libs/*.jar) -> target/classes; res/ -> aapt overlays (Maven order, app res first)
#  - test-only AARs (androidx.test:monitor, ...): classes -> target/test-classes
#  - aapt: R.java for app + every library package with resources, target/app-resources.apk
#  - Robolectric binary-resources config: target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
base=$1 build=$2 framework=$3 fwapi=${4:-29}

if [ -d "$framework" ]; then   # dir with resources.arsc+AndroidManifest.xml (e.g. unpacked from android-all-13): zip it for aapt -I
  (cd "$framework" && rm -f ../framework.apk && jar cfM ../framework.apk resources.arsc AndroidManifest.xml)
  framework=$(dirname "$framework")/framework.apk
fi
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt.sh: need 'aapt' and $framework: run  apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

aars=$build/aars
rm -rf "$aars"; mkdir -p "$aars" "$build/classes" "$build/test-classes"
sdirs=(-S "$base/src/main/res")
pkgs=()
IFS=: read -r -a main <<< "$(cat "$build/aar-main.cp")"
IFS=: read -r -a test <<< "$(cat "$build/aar-test.cp")"
declare -A seen=()
for e in "${main[@]}"; do
  [ -n "$e" ] || continue
  seen[$e]=1
  d="$aars/$(basename "$e" .aar)"; mkdir -p "$d"
  unzip -qo "$e" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$build/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$build/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then sdirs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p=$d/R.txt")
  fi
done
for e in "${test[@]}"; do
  [ -n "$e" ] && [ -z "${seen[$e]:-}" ] || continue
  d="$aars/test/$(basename "$e" .aar)"; mkdir -p "$d"
  unzip -qo "$e" -d "$d" 'classes.jar' 2>/dev/null || continue
  unzip -qo "$d/classes.jar" -d "$build/test-classes"
done
rm -rf "$build/classes/META-INF" "$build/test-classes/META-INF"

# aapt2-era AAR values that aapt 1 rejects -> rewrite in the unpacked copies (never in src/main/res)
find "$aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;                     # <id name=x/> -> <item type="id">
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;           # no format= on android: attrs
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
  s#<dimen\s+name="([^"]+)">\s*(-?[0-9.]+%p?)\s*</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;  # 30% dimen
'
# library resource dirs for API levels above the aapt framework (-vNN > fwapi) reference unknown android: resources: drop them
for dir in "$aars"/*/res/*-v[0-9]*; do
  [ -d "$dir" ] || continue
  v=$(basename "$dir" | grep -o -- '-v[0-9]*' | tail -1 | tr -dc 0-9)
  [ "$v" -gt "$fwapi" ] && rm -rf "$dir"
done
find "$aars" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl "$(dirname "$0")/macros.pl"   # aapt2 <macro>
# aapt 1 does not allow forward references to ids declared later with @+id -> make every @id/ in lib files a @+id/
find "$aars" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
gen=$build/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" "$build/assets"
echo "aapt: ${#pkgs[@]} library packages, $(( ${#sdirs[@]} / 2 )) res dirs" >&2
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${sdirs[@]}" \
  -J "$gen" --output-text-symbols "$build" \
  -F "$build/app-resources.apk"

# library R classes: only each library's own symbols (from its R.txt), with this build's ids (aapt --extra-packages would
# copy the full app R into every package: 34 x 2.2 MB of source)
python3 "$(dirname "$0")/gen_lib_r.py" "$build/R.txt" "$gen" "${pkgs[@]}"

# Robolectric (binary resources mode) finds this on the test classpath
cfg=$build/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$build/app-resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$build/assets
android_custom_package=com.pelrotro.wfpshop
PROPS
