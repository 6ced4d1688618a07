#!/usr/bin/env bash
# Starts the stand-ins of the electronic-invoice job unless they already answer: the file server
# (Debian's nginx with stubs/fileserver/nginx.conf, installed from Debian when missing; data under
# /tmp/jam-fileserver/data) and the PAC (stubs/pac/PacServer.java on jam.pac.url; log in
# /tmp/jam-pac.log). Waits until both answer. Usage: bash stubs/start.sh
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
props="$here/../src/main/resources/jam.properties"
prop() { sed -n "s/^$1=//p" "$props" | tr -d '\r'; }
port() { local p=${1#*://*:}; echo "${p%%/*}"; }
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
files_port=$(port "$(prop jam.url.files)")
pac_url=$(prop jam.pac.url)
pac_port=$(port "$pac_url")

if ! answers "$files_port"; then
  if ! command -v nginx >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q >/dev/null
    apt-get install -y -q nginx >/dev/null
  fi
  mkdir -p /tmp/jam-fileserver/data/files /tmp/jam-fileserver/data/xmls /tmp/jam-fileserver/data/picture \
    /tmp/jam-fileserver/tmp
  chmod -R a+rwX /tmp/jam-fileserver
  nginx -p /tmp/jam-fileserver/ -c "$here/fileserver/nginx.conf"
fi

if ! answers "$pac_port"; then
  setsid nohup java "$here/pac/PacServer.java" "$pac_url" >/tmp/jam-pac.log 2>&1 < /dev/null &
fi

for _ in $(seq 150); do
  answers "$files_port" && answers "$pac_port" && { echo "stand-ins ready: files :$files_port, PAC :$pac_port"; exit 0; }
  sleep 0.2
done
echo "stand-ins did not answer; see /tmp/jam-fileserver/error.log and /tmp/jam-pac.log" >&2
exit 1
