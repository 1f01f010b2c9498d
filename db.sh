#!/usr/bin/env bash
# Private MariaDB server of the project: 127.0.0.1:3307, data under target/mariadb.
#   ./db.sh start   starts it (installing Debian's mariadb-server when mariadbd is missing),
#                   then (re)creates database ebig from src/main/sql/*.sql
#   ./db.sh stop    stops it
# DB_PORT chooses another port (mvn -Ddb.port=... then reaches it).
# derived_merge=off keeps the ORDER BY of the grids' paged derived tables.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${DB_PORT:-3307}
DIR=$PWD/target/mariadb
SOCK=$DIR/mysqld.sock
export PATH=$PATH:/usr/sbin:/usr/local/sbin

client() { mariadb --no-defaults --protocol=socket -S "$SOCK" -uroot --default-character-set=utf8mb4 "$@"; }

case "${1:-start}" in
start)
	if ! command -v mariadbd >/dev/null; then
		apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
	fi
	mkdir -p "$DIR"
	if [ ! -d "$DIR/data/mysql" ]; then
		mariadb-install-db --no-defaults --user="$(id -un)" --datadir="$DIR/data" \
			--lower-case-table-names=1 --auth-root-authentication-method=normal --skip-test-db >"$DIR/install.log" 2>&1
	fi
	if ! client -e 'select 1' >/dev/null 2>&1; then
		mariadbd --no-defaults --user="$(id -un)" --datadir="$DIR/data" --socket="$SOCK" \
			--pid-file="$DIR/mariadb.pid" --port=$PORT --bind-address=127.0.0.1 \
			--lower-case-table-names=1 --character-set-server=utf8mb4 \
			--collation-server=utf8mb4_general_ci --optimizer-switch=derived_merge=off --log-error="$DIR/error.log" >"$DIR/stdout.log" 2>&1 &
		for i in $(seq 1 60); do
			client -e 'select 1' >/dev/null 2>&1 && break
			sleep 1
		done
	fi
	client -e "drop database if exists ebig; create database ebig default character set utf8mb4;
		create user if not exists 'ebig'@'%' identified by 'ebig';
		create user if not exists 'ebig'@'localhost' identified by 'ebig';
		grant all on ebig.* to 'ebig'@'%'; grant all on ebig.* to 'ebig'@'localhost';"
	for f in src/main/sql/*.sql; do
		client ebig <"$f"
	done
	echo "MariaDB ready on 127.0.0.1:$PORT, database ebig (user ebig/ebig)"
	;;
stop)
	if [ -f "$DIR/mariadb.pid" ]; then
		pid=$(cat "$DIR/mariadb.pid")
		kill "$pid" 2>/dev/null || true
		while kill -0 "$pid" 2>/dev/null; do sleep 1; done
	fi
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 1
	;;
esac
