#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) after it copied the AARs to target/aar. Each AAR's classes go
# into target/classes, where javac and Robolectric find them; Debian's aapt merges the support
# libraries' res with the app's into R classes (the app's and each library's package) and one
# resource APK, which Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
paquetes=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    # AndroidX and play-services res clash with support-compat 28 in aapt: only their classes are used.
    case "$(basename "$aar")" in
        com.android.support.*|android.arch.*)
            paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
            ;;
    esac
done
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/recursos.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<FIN
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/recursos.apk
android_custom_package=pe.telbelix.restaurante
FIN
