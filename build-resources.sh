#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs (classes into target/classes, res for
# aapt2), compiles and links every resource with Debian's aapt2 against framework-res.apk, pins the
# app's ids to the committed R.java, generates the libraries' R classes, and makes the TLS key and
# trust store of the backend stand-in in stubs/.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")" && pwd)
app=$root/src/main/java/com/garravel/eemot/R.java
fw=/usr/share/android-framework-res/framework-res.apk
classes=$root/target/classes

rm -rf "$out/aars" "$out/flat" "$out/r"
mkdir -p "$out/aars" "$out/flat" "$out/r" "$classes"

links=()
packages=()
i=0
for aar in $(tr ':' '\n' < "$out/aars.txt"); do
    i=$((i + 1))
    dir=$out/aars/$i
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$out/flat/$i.zip"
        links=(-R "$out/flat/$i.zip" "${links[@]}")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir "$root/src/main/res" -o "$out/flat/app.zip"
links+=(-R "$out/flat/app.zip")
extra=$(IFS=:; echo "${packages[*]}")

link() {
    aapt2 link -o "$out/resources.ap_" -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" \
        --auto-add-overlay "${links[@]}" --extra-packages "$extra" --emit-ids "$out/emitted.txt" "$@"
}

# R.java as "type/field value" lines.
awk '/static final class/ { type = $5 } /public static int/ { split($4, kv, "="); sub(";", "", kv[2]); print type "/" kv[1], kv[2] }' \
    "$app" | sort > "$out/rjava.txt"

# A first link gives the real resource names; those that R.java names are then pinned to its values.
link
awk 'NR == FNR { value[$1] = $2; next }
     /^com\.garravel\.eemot:/ { split($1, parts, ":"); field = parts[2]; gsub(/\./, "_", field)
                                if (field in value) print $1, "=", value[field] }' \
    "$out/rjava.txt" "$out/emitted.txt" > "$out/stable-ids.txt"
link --stable-ids "$out/stable-ids.txt" --java "$out/r"
rm "$out/r/com/garravel/eemot/R.java"

drift=$(awk '{ print $1, $3 }' "$out/stable-ids.txt" | while read -r name value; do
    grep -qx "$name = $value" "$out/emitted.txt" || echo "$name"
done)
if [ -n "$drift" ]; then
    echo "Resource ids differ from R.java: $drift" >&2
    exit 1
fi

tls=$out/tls
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
        -ext SAN=dns:api.example,dns:app-service.example,dns:api.device-portal.example,dns:api.tracker.example,dns:tracker.example,dns:localhost,ip:127.0.0.1 \
        -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.cer"
    keytool -importcert -noprompt -alias backend -file "$tls/server.cer" \
        -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit
fi
