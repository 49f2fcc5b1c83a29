#!/usr/bin/env bash
# Builds the native-library stand-ins of stubs/native/*.c with gcc for this machine's architecture
# into target/native (lib<name>.so, found by System.loadLibrary through java.library.path, which the
# surefire argLine sets). Argument: the JDK home (for jni.h).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
out="$root/target/native"
mkdir -p "$out"
for c in "$root"/stubs/native/*.c; do
  so="$out/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c" -lm
done
