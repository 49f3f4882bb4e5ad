#!/bin/sh
# Unpacks every copied AAR and jar into target/classes; an AAR's res/ and manifest go to target/aar/<name>/.
set -e
target=$1
mkdir -p "$target/classes" "$target/aar"
for lib in "$target"/libs/*; do
    name=$(basename "$lib")
    case "$name" in
        *.aar)
            dir="$target/aar/${name%.aar}"
            rm -rf "$dir"; mkdir -p "$dir"
            unzip -qo "$lib" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
            ;;
        *.jar) unzip -qo "$lib" -d "$target/classes" -x 'META-INF/*' ;;
    esac
done
