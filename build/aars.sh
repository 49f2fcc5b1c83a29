#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (lists written by dependency:build-classpath), puts their classes on
# the main or test class path, and runs Debian's aapt over the app's and the AARs' resources to make
# R.java for every package and target/resources.ap_ (which Robolectric reads).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/aars" "$t/generated-sources/r"
# R packages the code imports besides the app's own and the AARs'
extra="com.torvolio.ecg.measure:com.torvolio.common:com.ixlevia.baseapp"
resargs=()
unpack() { # list-file dest-classes collect-res
  local list=$1 dest=$2 res=$3
  [ -s "$list" ] || return 0
  tr ':' '\n' < "$list" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    local d="$t/aars/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
      fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && unzip -q -o "$j" -x 'META-INF/*')
    done
    echo "$d"
  done > "$t/aars-$res.dirs"
}
unpack "$t/aars-main.txt" "$t/classes" main
unpack "$t/aars-test.txt" "$t/test-classes" test
pkgs="$extra"
while read -r d; do
  if [ -d "$d/res" ]; then resargs+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done < "$t/aars-main.dirs"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resargs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"
