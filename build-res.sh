#!/usr/bin/env bash
# Called once by the pom (generate-sources), after Maven has copied the AARs to target/aar and
# target/aar-test: puts their classes on the class paths, makes R (the app's and the AARs') and the
# resources apk with Debian's aapt, and tells Robolectric where that apk is.
set -e
cd target
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    # aapt v1 knows only the long form of an id item.
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for a in aar-test/*.aar; do
  unzip -p "$a" classes.jar > aar-test/classes.jar
  unzip -qo aar-test/classes.jar -d test-classes
done
mkdir -p gen test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/res.apk" "$PWD/../src/main/AndroidManifest.xml" \
  > test-classes/com/android/tools/test_config.properties
