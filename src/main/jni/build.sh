#!/bin/bash
# Builds the native libraries into OUTDIR: libsfftranscoder.so, libJNI_ImageBlur.so and the
# stand-in FFmpeg library names (stubs/native). Usage: bash src/main/jni/build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$SRC/../../.." && pwd)
[ -f "${JAVA_HOME:-}/include/jni.h" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
CC="gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p "$OUT"
$CC -o "$OUT/libsfftranscoder.so" "$SRC/sfftranscoder.c"
$CC -o "$OUT/libJNI_ImageBlur.so" "$SRC/ImageBlur.c"
for lib in avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 postproc-53 avfilter-5 avdevice-56; do
	$CC -o "$OUT/lib$lib.so" "$ROOT/stubs/native/ffmpeg_libs.c"
done
