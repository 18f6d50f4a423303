#!/usr/bin/env bash
# Makes what reaches the stand-in backend without touching the app's URLs: the server's key pair
# for the backend's host names, a trust store holding its certificate, and a hosts file that maps
# those names to this machine (read through -Djdk.net.hosts.file). Nothing binary is committed.
set -eu
dir="$1/tls"
address="${2:-127.0.0.1}"
hosts="www.citylot.example www.carpark-service.example api.portal.example www.gate-access.example"
mkdir -p "$dir"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$address $h"; done; } > "$dir/hosts"
[ -f "$dir/truststore.p12" ] && exit 0
san="dns:localhost,ip:127.0.0.1"
for h in $hosts; do san="$san,dns:$h"; done
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass changeit -keypass changeit -dname CN=www.citylot.example -ext "SAN=$san" 2>/dev/null
keytool -exportcert -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit 2>/dev/null
