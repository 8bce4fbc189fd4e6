#!/usr/bin/env bash
# Unpacks each target/aars/*.aar: res, manifest, R.txt to target/aar/<name>/, its classes into target/classes.
set -euo pipefail
t=$1
mkdir -p "$t/aar" "$t/classes"
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$t/aar/$n"
  mkdir -p "$d"
  unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$t/classes"; fi
  done
done
# SmartRefreshLayout's classes name the support library: point them at androidx (the jetifier's job).
asm=$HOME/.m2/repository/org/ow2/asm
java -cp "$asm/asm/9.6/asm-9.6.jar:$asm/asm-commons/9.6/asm-commons-9.6.jar:$asm/asm-tree/9.6/asm-tree-9.6.jar" \
  "$(dirname "$0")/Jetify.java" "$t/classes/com/scwang/smart"
