#!/usr/bin/env bash
# Installs Firebird 3 from Debian when it is missing, starts it, sets the SYSDBA password that the
# settings name and creates the database afresh from db/*.sql (in name order); with --keep it
# creates it only when the file is missing, keeping a user's data.
# Usage: bash db/setup.sh [--keep] [database path]   (default: the path in jam.db.url)
set -euo pipefail
keep=
if [ "${1:-}" = --keep ]; then keep=1; shift; fi
here=$(cd "$(dirname "$0")" && pwd)
props="$here/../src/main/resources/jam.properties"
prop() { sed -n "s/^$1=//p" "$props" | tr -d '\r'; }
url=$(prop jam.db.url)
db=${1:-${url##*://localhost:3050/}}
db=${db%%\?*}
user=$(prop jam.db.user)
pass=$(prop jam.db.password)

if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/fbguard ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q >/dev/null
  apt-get install -y -q firebird3.0-server firebird3.0-utils >/dev/null
fi

sql() { isql-fb -q -user "$user" -password "$pass" "$@"; }
# Answers when the server is up and takes our password (a throwaway database is made and dropped).
probe() {
  echo "create database 'localhost:/tmp/jam-probe-$$.fdb' user '$user' password '$pass'; drop database;" |
    isql-fb -q >/dev/null 2>&1
}

if ! probe; then
  # Not running or not with our password: stop it, set the password in embedded mode, start it.
  pkill -x fbguard || true; pkill -x firebird || true
  for _ in $(seq 50); do pgrep -x firebird >/dev/null || break; sleep 0.1; done
  echo "create or alter user $user password '$pass' using plugin Srp; commit;" |
    isql-fb -q -user SYSDBA /var/lib/firebird/3.0/system/security3.fdb
  mkdir -p /run/firebird3.0 && chown firebird:firebird /run/firebird3.0
  su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
  for _ in $(seq 100); do probe && break; sleep 0.2; done
fi

if [ -n "$keep" ] && [ -e "$db" ]; then echo "database kept: $db"; exit 0; fi
rm -f "$db"
{ echo "create database 'localhost:$db' user '$user' password '$pass' default character set UTF8;"
  for f in "$here"/*.sql; do cat "$f"; echo "commit;"; done; } | sql -bail
echo "database ready: $db"
