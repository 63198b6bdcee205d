#!/usr/bin/env bash
# Unpacks each AAR of a folder beside it and puts its classes (classes.jar and libs/*.jar) into a class folder:
# Maven puts no AAR on a class path.
# usage: unpack-classes.sh <folder of AARs> <class folder>
set -euo pipefail
mkdir -p "$2"
for aar in "$1"/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
done
exit 0
