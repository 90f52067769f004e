#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar on the class paths (main AARs into
# target/classes, test AARs into target/test-classes) and compiles src/main/res with aapt into R
# classes (target/generated-sources/r) and the resource package Robolectric reads
# (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar-unpacked

res_args=()
packages=com.velvivio.activity
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  while IFS= read -r aar; do
    dir=$t/aar-unpacked/${aar#$t/aar/}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" '*.class' -d "$dest" || true
    fi
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done < <(find $t/aar/$kind -name '*.aar' 2>/dev/null | sort)
done

# aapt runs again only when the manifest or a resource is newer than its last output.
if [ ! -f $t/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $t/resources.ap_ | head -1)" ]; then
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $framework --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
fi
