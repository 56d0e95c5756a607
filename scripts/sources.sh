#!/usr/bin/env bash
# Links the first-commit files that the build compiles into one source folder (target/generated-sources/app):
# every file under src/main/java but those that README.md lists between the "left-out" markers.
# Run by exec-maven-plugin in generate-sources (see pom.xml).
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
OUT=${2:-$BASE/target/generated-sources/app}
SRC="$BASE/src/main/java"
left_out=$(sed -n '/<!-- left-out:begin -->/,/<!-- left-out:end -->/p' "$BASE/README.md" \
  | sed -n 's/^- `\([^`]*\)`.*/\1/p' | sort -u)
rm -rf "$OUT"
mkdir -p "$OUT"
n=0
while IFS= read -r f; do
  if grep -qxF "$f" <<<"$left_out"; then continue; fi
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$SRC/$f" "$OUT/$f"
  n=$((n + 1))
done < <(cd "$SRC" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort)
echo "sources: $n files of src/main/java compiled; $(grep -c . <<<"$left_out" || true) first-commit files left out (README.md)"
