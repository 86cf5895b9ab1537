#!/bin/bash
# Builds the stand-in for the device's native layer: libpbpui.so (GimletJNI and MHPJNI) and
# libsonyext.so (Cell decoders, decoding with Debian's libstb-dev).
# Usage: bash stubs/build.sh <outdir> <java.home>
set -e
out=${1:?usage: build.sh <outdir> <java.home>}
jh=${2:?usage: build.sh <outdir> <java.home>}
src=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$jh/include/jni.h" ]; then
    echo "stubs/build.sh: no JNI headers in $jh/include (java.home must be a JDK)" >&2; exit 1
fi
if [ ! -f /usr/include/stb/stb_image.h ] || [ ! -f "$(${CC:-gcc} -print-file-name=libstb.so)" ]; then
    echo "stubs/build.sh: libstb-dev is missing; install it with: apt-get install -y libstb-dev" >&2; exit 1
fi
mkdir -p "$out"
cc="${CC:-gcc} -shared -fPIC -O2 -Wall -I$jh/include -I$jh/include/linux"
# Build to a temporary name and rename, so a running JVM never sees a half-written library.
$cc -o "$out/libpbpui.so.tmp" "$src/pbpui.c" -lpthread -lm
$cc -o "$out/libsonyext.so.tmp" "$src/sonyext.c" -lstb -lm
mv -f "$out/libpbpui.so.tmp" "$out/libpbpui.so"
mv -f "$out/libsonyext.so.tmp" "$out/libsonyext.so"
