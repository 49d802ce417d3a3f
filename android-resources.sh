#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# TARGET/aars (classes.jar onto the class paths, res/ for aapt), then has Debian's aapt make the R
# classes (final ids) and the resource package Robolectric loads.
# Usage: android-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    mkdir -p "$2"
    if [ -f "$dir/classes.jar" ]; then # exit 11: nothing but META-INF inside
      unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
  done
}
unpack "$target/aars/compile" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
for lib in support-compat support-media-compat coordinatorlayout recyclerview-v7; do
  dir="$target/aar-unpacked/com.android.support.$lib/res"
  [ -d "$dir" ] && res_args+=(-S "$dir")
done
# GifImageView reads its attributes through pl.droidsonroids.gif.R
dir="$target/aar-unpacked/pl.droidsonroids.gif.android-gif-drawable/res"
[ -d "$dir" ] && res_args+=(-S "$dir")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --custom-package com.alderel.gsyct \
  --extra-packages com.garlator.dyrz:com.valmeza.etas:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat:pl.droidsonroids.gif
