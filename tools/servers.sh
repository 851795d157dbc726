#!/usr/bin/env bash
# Starts the servers that the app uses on this machine, in the background: Debian's prosody
# (XMPP, config/prosody.cfg.lua) and the backend stand-in (stubs/backend/server.py). Both keep
# their data under /tmp/birdsbeep-*; "fresh" as first argument starts them with empty data.
# Waits until both answer; first stops the servers that it started before, by the process ids
# that it kept (prosody's pid file, and the backend's beside its data).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
export BIRDSBEEP_PROSODY_DATA=${BIRDSBEEP_PROSODY_DATA:-/tmp/birdsbeep-prosody}
export BIRDSBEEP_BACKEND_DATA=${BIRDSBEEP_BACKEND_DATA:-/tmp/birdsbeep-backend}
for pidfile in "$BIRDSBEEP_PROSODY_DATA/prosody.pid" "$BIRDSBEEP_BACKEND_DATA/server.pid"; do
  if [[ -f $pidfile ]]; then kill "$(cat "$pidfile")" 2>/dev/null || true; rm -f "$pidfile"; fi
done
sleep 1
if [[ ${1:-} == fresh ]]; then rm -rf "$BIRDSBEEP_PROSODY_DATA" "$BIRDSBEEP_BACKEND_DATA"; fi
mkdir -p "$BIRDSBEEP_PROSODY_DATA" "$BIRDSBEEP_BACKEND_DATA"
nohup prosody --config "$base/config/prosody.cfg.lua" > "$BIRDSBEEP_PROSODY_DATA/stdout.log" 2>&1 &
nohup python3 "$base/stubs/backend/server.py" > "$BIRDSBEEP_BACKEND_DATA/server.log" 2>&1 &
echo $! > "$BIRDSBEEP_BACKEND_DATA/server.pid"
for port in 5222 8085; do
  for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    sleep 0.2
  done
  (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null || { echo "nothing answers on port $port" >&2; exit 1; }
done
echo "servers up: XMPP on 127.0.0.1:5222, backend on 127.0.0.1:8085"
