#!/usr/bin/env bash
# Explodes the AARs that maven-dependency-plugin copied (target/aar, target/test-aar) and
# unzips their classes: main ones into target/classes, test ones into target/test-aar-classes.
set -euo pipefail
target=$1
explode() { # dir-of-aars classes-dir
	mkdir -p "$2"
	for aar in "$1"/*.aar; do
		[ -e "$aar" ] || continue
		x="$target/aar-x/$(basename "$aar" .aar)"
		mkdir -p "$x"
		unzip -o -q "$aar" -d "$x"
		for jar in "$x"/classes.jar "$x"/libs/*.jar; do
			[ -e "$jar" ] && unzip -o -q "$jar" -d "$2" -x 'META-INF/*'
		done
	done
	return 0
}
explode "$target/aar" "$target/lib-classes"
cp -r "$target/lib-classes/." "$target/classes/"
explode "$target/test-aar" "$target/test-aar-classes"
