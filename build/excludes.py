#!/usr/bin/env python3
"""Finds the Java files that don't compile yet and writes them into pom.xml's compiler <excludes>.

Compiles src/main/java + stubs + R (from build/check.sh's aapt run) with javac, drops every file
that has an error, and repeats until the rest compiles. Needs one `mvn initialize` first.
Usage: build/excludes.py [OUT_DIR]
"""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = sys.argv[1] if len(sys.argv) > 1 else "/tmp/excludes-out"
subprocess.run(["bash", os.path.join(base, "build/check.sh"), out], stdout=subprocess.DEVNULL)
roots = [os.path.join(base, "src/main/java"), os.path.join(base, "stubs"), os.path.join(out, "gen")]
files = {}
for root in roots:
	for d, _, names in os.walk(root):
		for n in names:
			if n.endswith(".java"):
				p = os.path.join(d, n)
				files[p] = os.path.relpath(p, root)
target = os.path.join(base, "target")
cp = open(os.path.join(target, "classpath.txt")).read().strip() + ":" + os.path.join(target, "lib-classes")
excluded = set()
while True:
	srcs = [p for p in files if files[p] not in excluded]
	with open(os.path.join(out, "srcs.txt"), "w") as f:
		f.write("\n".join(srcs))
	r = subprocess.run(["javac", "-d", os.path.join(out, "classes"), "-cp", cp, "-encoding", "UTF-8", "-nowarn",
		"-Xmaxerrs", "100000", "-proc:none", "-source", "8", "-target", "8", "@" + os.path.join(out, "srcs.txt")],
		capture_output=True, text=True)
	bad = {files[m] for m in re.findall(r"^(/\S+?\.java):\d+: error:", r.stderr, re.M) if m in files}
	if not bad:
		break
	if bad <= excluded or any(b.startswith("eu/jalvirix/cordless/R") for b in bad):
		sys.exit("cannot exclude: " + " ".join(sorted(bad)))
	excluded |= bad
	print("excluding %d more (%d in all)" % (len(bad), len(excluded)), file=sys.stderr)
pom = os.path.join(base, "pom.xml")
text = open(pom).read()
body = "".join("\t\t\t\t\t\t<exclude>%s</exclude>\n" % e for e in sorted(excluded))
text = re.sub(r"(<!--EXCLUDES-->\n).*?(\t*</excludes>)", lambda m: m.group(1) + body + m.group(2), text, flags=re.S)
open(pom, "w").write(text)
print("%d files excluded" % len(excluded))
