#!/usr/bin/env bash
# Developer check, no Maven: compiles every Java file (src/main/java, stubs, R made afresh by aapt)
# into OUT and prints javac's errors, only those in FILES when given. Needs one `mvn initialize` first.
# Usage: build/check.sh OUT [FILES...]
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); out=$1; shift
target="$base/target"
rm -rf "$out"; mkdir -p "$out/classes" "$out/gen"
args=(-S "$base/src/main/res"); pkgs=()
for x in "$target"/aar-x/com.android.support.*; do
	[ -d "$x/res" ] && args+=(-S "$x/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$base/src/main/assets" -F "$out/resources.ap_" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$out/gen" 2>&1 | head -50
find "$base/src/main/java" "$base/stubs" "$out/gen" -name '*.java' > "$out/sources.txt"
javac -d "$out/classes" -cp "$(cat "$target/classpath.txt"):$target/lib-classes" -encoding UTF-8 -nowarn \
	-Xmaxerrs 100000 -proc:none -source 8 -target 8 @"$out/sources.txt" > "$out/errors.txt" 2>&1
if [ $# -gt 0 ]; then
	pat=$(printf '%s\n' "$@" | sed 's|^\./||')
	grep -F -A3 "$pat" "$out/errors.txt"
else
	cat "$out/errors.txt"
fi
echo "== $(grep -c ': error:' "$out/errors.txt") errors in all, in $(grep ': error:' "$out/errors.txt" | cut -d: -f1 | sort -u | wc -l) files"
