#!/usr/bin/env bash
# Starts every stand-in of this folder (and router.py, which takes the fixed host names on 443 and 80)
# in the background, each one unless its ports already answer, then waits until all answer.
# Logs and pids go to local/stubs/run/. Needs the TLS files that setup.sh makes. Running it again
# does no harm.
set -euo pipefail
cd "$(dirname "$0")"
export PYTHONDONTWRITEBYTECODE=1
run=../local/stubs/run
mkdir -p "$run"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

all=()
for f in *.py; do
    name=${f%.py}
    [ "$name" = common ] && continue
    ports=$(python3 common.py ports "$name")
    all+=($ports)
    up=1
    for p in $ports; do answers "$p" || up=0; done
    if [ "$up" = 0 ]; then
        setsid nohup python3 "$f" >"$run/$name.log" 2>&1 </dev/null &
        echo $! >"$run/$name.pid"
    fi
done

for p in "${all[@]}"; do
    for _ in $(seq 1 50); do
        answers "$p" && break
        sleep 0.2
    done
    answers "$p" || { echo "stand-in on port $p does not answer; see $run/*.log" >&2; exit 1; }
done
echo "stand-ins up"
