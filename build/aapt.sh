#!/usr/bin/env bash
# Makes R (final ids) and the resource apk that Robolectric reads, from src/main/res and the
# exploded support AARs' resources; then writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$2
gen="$target/generated-sources/r"; apk="$target/resources.ap_"
mkdir -p "$gen" "$target/test-classes/com/android/tools" "$target/tmp"
args=(-S "$base/src/main/res"); pkgs=()
for x in "$target"/aar-x/com.android.support.*; do
	[ -d "$x/res" ] && args+=(-S "$x/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=eu.jalvirix.cordless
PROPS
