#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs Debian's aapt:
# it writes R (final ids) and packages the plug-in APK that PluginViewLoader loads.
# Arguments: <target dir> <generated R dir> <plug-in APK>
set -euo pipefail
target=$1; rdir=$2; apk=$3
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$rdir"

resdirs=(); packages=()
unpack() { # <aar> <classes dir>
    local name dir
    name=$(basename "$1" .aar); dir=$unpacked/$name
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Forms Debian's aapt rejects: format on android: attrs, <id/>, and android:lStar.
        find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e '
            s/<attr([^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]*"[^>]*)>/<attr$1$2>/g;
            s/<attr([^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"([^>]*)>/<attr$1$2>/g;
            s/<id\s+name=/<item type="id" name=/g;
            s/<attr\s+name="android:lStar"\s*\/>//g;' {} +
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in $(find "$target/aars/main" -name '*.aar' | sort); do unpack "$aar" "$target/classes"; done
for aar in $(find "$target/aars/test" -name '*.aar' | sort); do unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resdirs[@]}" --extra-packages "$extra" -J "$rdir" -F "$apk"
