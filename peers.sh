#!/usr/bin/env bash
# Peers of the message engines on this machine (WEB-INF/conf/online-msg.xml), state under target/peers:
#   GreenMail (Maven Central): SMTP 127.0.0.1:25, POP3 127.0.0.1:110, account sysmsg@localhost/sysmsg;
#     mail to any other address is kept in a mailbox of that address (login = address, password = address)
#   prosody (Debian): XMPP 127.0.0.1:5222, domain localhost (account sysmsg/sysmsg) and jabber.example
#     (account admin/admin, the address of message/test/TestJabberEngine), in-band registration
#   ./peers.sh start   starts both (ports below 1024: run as root), installing prosody when it is missing
#   ./peers.sh stop    stops them
set -euo pipefail
cd "$(dirname "$0")"
DIR=$PWD/target/peers
JAR=$DIR/greenmail-standalone-1.6.15.jar
CFG=$DIR/prosody.cfg.lua
export PATH=$PATH:/usr/sbin:/usr/local/sbin

up() { (echo >/dev/tcp/127.0.0.1/$1) 2>/dev/null; }

case "${1:-start}" in
start)
	command -v prosody >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q prosody; }
	mkdir -p "$DIR"
	[ -f "$JAR" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory="$DIR"
	if ! up 25; then
		java -Dgreenmail.setup.smtp -Dgreenmail.setup.pop3 -Dgreenmail.users=sysmsg:sysmsg@localhost \
			-Dgreenmail.users.login=email -jar "$JAR" >"$DIR/greenmail.log" 2>&1 &
		echo $! >"$DIR/greenmail.pid"
	fi
	if ! up 5222; then
		rm -rf "$DIR/prosody"
		mkdir -p "$DIR/prosody"
		cat >"$CFG" <<-END
			run_as_root = true
			pidfile = "$DIR/prosody.pid"
			data_path = "$DIR/prosody"
			log = { info = "$DIR/prosody.log" }
			modules_enabled = { "roster", "saslauth", "register", "disco", "offline", "posix" }
			modules_disabled = { "s2s" }
			allow_registration = true
			c2s_require_encryption = false
			allow_unencrypted_plain_auth = true
			authentication = "internal_plain"
			c2s_ports = { 5222 }
			c2s_interfaces = { "127.0.0.1" }
			certificates = "$DIR"
			VirtualHost "localhost"
			VirtualHost "jabber.example"
		END
		prosody -D --config "$CFG"
	fi
	for i in $(seq 1 60); do
		up 25 && up 110 && up 5222 && break
		sleep 1
	done
	prosodyctl --config "$CFG" register sysmsg localhost sysmsg
	prosodyctl --config "$CFG" register admin jabber.example admin
	echo "GreenMail on 127.0.0.1:25/110, prosody on 127.0.0.1:5222 (domains localhost, jabber.example)"
	;;
stop)
	for f in "$DIR/greenmail.pid" "$DIR/prosody.pid"; do
		[ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null || true
		rm -f "$f"
	done
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 1
	;;
esac
