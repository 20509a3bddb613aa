#!/usr/bin/env bash
# Makes com.talvatia.lite.solutionist.R and target/resources.ap_ with Debian's aapt,
# from src/main/res, src/main/assets and the res/ of each AAR that Maven copied to target/aar;
# unzips each AAR's classes.jar into target/classes (Maven puts no AAR on a class path).
set -e
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res); pk=()
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*values*" | xargs -r sed -i -E "s#<id name=(\"[^\"]*\")( */>|>[^<]*</id>)#<item type=\"id\" name=\1/>#g"
  [ -d "$d/res" ] && grep -rl "android:lStar" "$d/res" | xargs -r sed -i "/name=\"android:lStar\"/d"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
