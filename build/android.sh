#!/usr/bin/env bash
# Runs from Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path, compiles src/main/res with Debian's aapt into target/resources.ap_ with
# the libraries' R classes, and writes what Robolectric and the stub backend read.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/lstar/res/values
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case "$aar" in
        */monitor-*|*/espresso-*) out=$t/test-classes ;;
        *) out=$t/classes
           pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
           [ "$pkg" = androidx.appcompat ] || pkgs+=("$pkg") ;;
    esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2> /dev/null
    done
    if [ -d "$d/res" ]; then
        # aapt 1 does not know <id name="x"/>.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
done

# androidx.core refers to android:attr/lStar (API 31), which the API 29 framework-res lacks.
echo '<manifest package="android"/>' > $t/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > $t/lstar/res/values/lstar.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -I $fw -F $t/lstar.apk 2> /dev/null

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $fw -I $t/lstar.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2> $t/aapt.log \
    || { cat $t/aapt.log; exit 1; }

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.norretia.jiniyapharmacy
PROPS

# The stub backend's certificate, for every name in stubs/hosts; the tests trust it.
if [ ! -f $t/backend.p12 ]; then
    san=$(tr ' ' '\n' < stubs/hosts | grep '\.example' | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -keystore $t/backend.p12 -storetype PKCS12 -storepass changeit -alias backend \
        -keyalg RSA -validity 3650 -dname CN=backend.example -ext "SAN=$san" 2> /dev/null
fi
