#!/usr/bin/env bash
# Links the app's res/ with the res/ of every AAR that sits beside a jar of the class path, using Debian's aapt:
# writes R.java for the app and for each library package, and target/app.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/aapt"
mkdir -p "$T/aar-res" "$T/generated-sources/aapt" "$T/assets"
args=(-S src/main/res)
pkgs=()
rm -rf "$T/aar"; mkdir -p "$T/aar"
for jar in $(tr ':' ' ' < "$T/classpath.txt"); do
  aar="${jar%.jar}"; aar="${aar%.aar}.aar"
  [ -f "$aar" ] || continue
  name=$(basename "${aar%.aar}")
  unzip -qo "$aar" AndroidManifest.xml 'res/*' -d "$T/aar/$name" 2>/dev/null || true
done
for d in "$T"/aar/*/; do
  name=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$name"
    # The framework here is API 29: leave out the one newer attribute that a styleable names.
    grep -rl 'android:lStar' "$T/aar-res/$name" | xargs -r sed -i '/<attr name="android:lStar"\/>/d' || true
    # This aapt knows <item type="id"> but not the <id> tag.
    grep -rl '<id ' "$T/aar-res/$name" | xargs -r sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' || true
    args+=(-S "$T/aar-res/$name")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.example.initiateaphonecallapp$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${args[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/aapt" --extra-packages "$extra" -F "$T/app.apk"
