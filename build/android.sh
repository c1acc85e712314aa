#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder as its argument. Unpacks the AARs that Maven
# copied to <build>/aar, puts their classes on the class paths (androidx.test's on the tests' only),
# and makes R and the resource package (<build>/resources.ap_) with Debian's aapt.
set -euo pipefail
build=$1
cd "$(dirname "$0")/.."
res=()
packages=()
for aar in "$build"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  case $(basename "$dir") in
    androidx.test.*) classes=$build/test-classes ;;
    *) classes=$build/classes ;;
  esac
  mkdir -p "$classes" && (cd "$classes" && jar xf "$dir/classes.jar")
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"); fi
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
