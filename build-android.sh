#!/usr/bin/env bash
# Builds what Gradle's Android plugin would: resolves the Android libraries (AARs) with Ivy,
# unpacks their classes into target/classes, links the resources with Debian's aapt into R
# classes and target/app.ap_, and writes Robolectric's test_config.properties.
# Called by Maven (antrun, phase initialize) with Ivy's class path as $1.
set -euo pipefail
cd "$(dirname "$0")"
IVY_CP="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target

java -cp "$IVY_CP" org.apache.ivy.Main -warn -ivy android-deps.xml -confs main test \
    -types jar aar bundle \
    -retrieve "$T/deps/[conf]/[organisation]_[artifact]-[revision].[ext]" -sync

mkdir -p $T/aar $T/classes $T/gen $T/test-classes/com/android/tools
stamp=$T/aar/.unpacked
if [ ! -f $stamp ] || [ -n "$(find $T/deps -newer $stamp -type f | head -1)" ]; then
    rm -rf $T/aar/* $T/jars && mkdir -p $T/jars
    for f in $T/deps/test/*; do
        name=$(basename "${f%.*}")
        case "$f" in
            *.aar)
                unzip -qo "$f" -d $T/aar/$name
                [ -f $T/aar/$name/classes.jar ] && cp $T/aar/$name/classes.jar $T/jars/$name.jar
                for lib in $T/aar/$name/libs/*.jar; do
                    [ -f "$lib" ] && cp "$lib" $T/jars/$name-$(basename "$lib")
                done ;;
            *.jar) cp "$f" $T/jars/$name.jar ;;
        esac
    done
    for jar in $T/jars/*.jar; do
        tmp=$(mktemp -d)
        unzip -qo "$jar" -d "$tmp" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
        # Kotlin reads every META-INF/*.kotlin_module; give each library its own file name.
        for km in "$tmp"/META-INF/*.kotlin_module; do
            [ -f "$km" ] && mv "$km" "$tmp/META-INF/$(basename "$jar" .jar)_$(basename "$km")"
        done
        cp -r "$tmp"/. $T/classes/ && rm -rf "$tmp"
    done
    # aapt v1 reads neither <id name=""/> in values nor the API 31 attribute android:lStar.
    find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    touch $stamp
fi

res_args=() packages=()
for dir in $T/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf $T/gen && mkdir -p $T/gen
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I $FRAMEWORK \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/gen -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=org.solveza.app
PROPS
