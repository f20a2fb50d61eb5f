#!/usr/bin/env bash
# Copies the sources that the build compiles into <target>/app-src: every file under src/main/java
# and the SDK stand-ins under stubs/ (stubs/server is test-only), less the files named in
# build/excluded-sources.txt (first-commit files that don't compile yet; one path a line, relative
# to src/main/java; '#' starts a comment). The list only shrinks.
set -euo pipefail
BASEDIR=$1; TARGET=$2
OUT=$TARGET/app-src
LIST=$BASEDIR/build/excluded-sources.txt
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"
if [ -d "$BASEDIR/stubs" ]; then
  for d in "$BASEDIR"/stubs/*/; do
    [ "$(basename "$d")" = server ] || cp -r "$d." "$OUT/"
  done
fi
n=0
if [ -f "$LIST" ]; then
  while IFS= read -r f; do
    f=${f%%#*}; f=$(echo "$f" | xargs)
    [ -n "$f" ] || continue
    rm -f "$OUT/$f"; n=$((n + 1))
  done < "$LIST"
fi
echo "select-sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) files, $n left out (build/excluded-sources.txt)"
