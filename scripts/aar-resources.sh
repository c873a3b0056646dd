#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR's classes into target/classes, then compiles the app's
# resources with theirs into R sources and target/resources.ap_ with Debian's aapt.
set -e
T=target; S=''; P=''
mkdir -p $T/classes $T/generated-sources/aapt
for a in $T/aar/*.aar; do
  d=$T/unpacked/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'; fi
  for j in $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes -x 'META-INF/*'; fi; done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} \
  -J $T/generated-sources/aapt -F $T/resources.ap_
