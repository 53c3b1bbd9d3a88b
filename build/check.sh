#!/usr/bin/env bash
# Team compile check (not part of the build): links res with aapt into OUT/r, then javac's the given sources
# (default: all of src/main/java and stubs/libs) with lombok + room into OUT/classes. Usage: check.sh OUT [files...]
set -u
OUT=${1:?out dir}; shift
M=/work/main
rm -rf "$OUT/r" "$OUT/classes"; mkdir -p "$OUT/r" "$OUT/classes"
S=(); while read -r d; do S+=(-S "$d"); done </tmp/team/resdirs.txt
if ! aapt package -m --auto-add-overlay -M $M/src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
     -J "$OUT/r" -S $M/src/main/res "${S[@]}" >"$OUT/aapt.log" 2>&1; then
  echo "== aapt failed (R classes missing):"; head -20 "$OUT/aapt.log"
fi
if [ -f "$OUT/r/com/obrazo/R.java" ]; then
  mkdir -p "$OUT/r/com/obrazo/ping"; sed 's/^package com.obrazo;/package com.obrazo.ping;/' "$OUT/r/com/obrazo/R.java" >"$OUT/r/com/obrazo/ping/R.java"
fi
if [ $# -eq 0 ]; then set -- $(find $M/src/main/java $M/stubs/libs -name '*.java' 2>/dev/null); fi
AA=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar | head -1)
javac -nowarn -Xmaxerrs 3000 -encoding UTF-8 --release 17 -d "$OUT/classes" -cp "$(cat /tmp/team/cp.txt):/tmp/team/aarclasses:$AA" \
  -processorpath "$(cat /tmp/team/procpath.txt)" -sourcepath "$M/src/main/java:$M/stubs/libs:$OUT/r" \
  "$@" $(find "$OUT/r" -name '*.java') 2>&1 | grep -v '^Note:' >"$OUT/javac.log"
echo "== javac: $(grep -c ': error:' "$OUT/javac.log") errors (full log: $OUT/javac.log)"
grep ': error:' "$OUT/javac.log" | sed "s|$M/||" | head -${CHECK_LINES:-60}
