#!/bin/sh
# Makes the stand-in server's certificate for every name in the hosts file: target/server.jks (key)
# and target/truststore.jks (the certificate the app's JVM trusts).
set -e
target=$1
mkdir -p "$target"
[ -f "$target/truststore.jks" ] && [ "$target/truststore.jks" -nt "$2" ] && exit 0
rm -f "$target/server.jks" "$target/truststore.jks" "$target/server.cer"
san=$(grep -v '^#' "$2" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -keystore "$target/server.jks" -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore "$target/server.jks" -storepass changeit -alias server -file "$target/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$target/truststore.jks" -storepass changeit -alias server -file "$target/server.cer" >/dev/null 2>&1
