#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path and
# links the app's and the libraries' resources with aapt v1, which writes R for every package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
res=()
pkgs=()
for scope in main test; do
    dest="$t/classes"
    [ "$scope" = test ] && dest="$t/test-classes"
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/aar/x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' || [ $? = 11 ]
        done
        [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
        # aapt v1 spellings of what aapt2 accepts, same meaning
        find "$dir/res" -type d -regex '.*-v[3-9][0-9]\(-.*\)?' -prune -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec perl -pi -e '
            s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
            s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g;
            s#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="$1"/>#g;
            s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g' {} +
        declared=$({ grep -rhoE '<item type="id" name="[^"]+"' "$dir/res" || true; } | sed 's/.*name="//; s/"//' | sort -u)
        used=$({ grep -rhoE '@id/[A-Za-z0-9_]+' "$dir/res" || true; } | sed 's#@id/##' | sort -u)
        mkdir -p "$dir/res/values"
        {
            echo '<resources>'
            comm -23 <(echo "$used") <(echo "$declared") | sed '/^$/d; s#.*#<item type="id" name="&"/>#'
            echo '</resources>'
        } > "$dir/res/values/aapt1-ids.xml"
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
