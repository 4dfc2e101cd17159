#!/bin/bash
# Unpacks the aars onto the class path and makes R and the resource APK with Debian's aapt.
set -e
target=$1; framework=$2; base=$(dirname "$target")
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
for aar in "$target"/aars/*.aar; do
	dir="$target/aar/$(basename "$aar" .aar)"
	mkdir -p "$dir"
	unzip -q -o "$aar" classes.jar 'res/*' -d "$dir" 2>/dev/null || true
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
	case "$aar" in *library-1.3*|*materialish*) res+=(-S "$dir/res");; esac
done
unzip -q -o "$target/aars/viewpagerindicator.apklib" 'res/*' src/com/viewpagerindicator/CirclePageIndicator.java \
	src/com/viewpagerindicator/PageIndicator.java -d "$target/vpi"
rm -rf "$target/classes/META-INF"
res+=(-S "$target/vpi/res")
[ -f "$base/src/main/AndroidManifest.xml" ] || exit 0
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
	$([ -d "$base/src/main/res" ] && echo -S "$base/src/main/res") "${res[@]}" -I "$framework" -F "$target/resources.ap_" \
	--extra-packages cn.pedant.SweetAlert:com.pnikosis.materialishprogress:com.viewpagerindicator
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
	"$base/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
