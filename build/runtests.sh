#!/usr/bin/env bash
# Developer run of Robolectric tests without Maven, in a private folder, so that several people can
# run tests at once: build/check.sh OUT, then the tests into OUT, then JUnit on the given classes.
# HOSTIP=N points the code's host names (and so the stand-ins) at 127.N.X.1 instead of 127.0.X.1.
# TESTSRC='a/BTest.java ...' compiles only those test files. Needs one `mvn initialize` first.
# Usage: HOSTIP=2 build/runtests.sh OUT TestClass [TestClass...]
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); out=$1; shift
bash "$base/build/check.sh" "$out" | tail -1
grep -q ': error:' "$out/errors.txt" && { grep -A3 ': error:' "$out/errors.txt" | head -40; exit 1; }
cp=$out/classes:$base/target/lib-classes:$(cat "$base/target/test-classpath.txt"):$base/target/test-aar-classes
mkdir -p "$out/test-classes/com/android/tools" "$out/tmp"
if [ -n "${TESTSRC:-}" ]; then # only these test files (paths under src/test/java), e.g. while others' tests are half-written
	for f in $TESTSRC; do echo "$base/src/test/java/$f"; done > "$out/test-sources.txt"
else
	find "$base/src/test/java" -name '*.java' > "$out/test-sources.txt"
fi
javac -d "$out/test-classes" -cp "$cp" -encoding UTF-8 -nowarn -proc:none @"$out/test-sources.txt" || exit 1
cp -r "$base/src/test/resources/." "$out/test-classes/"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=eu.jalvirix.cordless\n' \
	"$base/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
sed -E "s/^127\.0\.([0-9]+)\.1 /127.${HOSTIP:-0}.\1.1 /" "$base/stubs/hosts" > "$out/hosts"
cd "$base" && rc=0 && for test in "$@"; do # a JVM per class, as surefire runs them
	java -cp "$out/test-classes:$cp" -Drobolectric.usePreinstrumentedJars=false \
		-Dmaven.repo.local="$HOME/.m2/repository" -Djdk.net.hosts.file="$out/hosts" -Djava.io.tmpdir="$out/tmp" \
		org.junit.runner.JUnitCore "$test" || rc=1
done; exit $rc
