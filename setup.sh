#!/usr/bin/env bash
# Sets up what the programs need on this machine: MariaDB with the databases and users that the
# code's LOCAL branches name, the host name of the LOCAL database, and the two keystores.
# Running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null 2>&1; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q mariadb-server
fi
# Xvfb runs the Swing client and its tests without a screen; ImageMagick's import takes screenshots.
if ! command -v xvfb-run >/dev/null 2>&1 || ! command -v xauth >/dev/null 2>&1 || ! command -v import >/dev/null 2>&1; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q --no-install-recommends xvfb xauth imagemagick
fi

if ! mysqladmin ping --silent >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || true
    for _ in $(seq 1 30); do
        mysqladmin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
    if ! mysqladmin ping --silent >/dev/null 2>&1; then
        mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
        (mysqld_safe >/dev/null 2>&1 &)
        for _ in $(seq 1 30); do
            mysqladmin ping --silent >/dev/null 2>&1 && break
            sleep 1
        done
    fi
fi
mysqladmin ping --silent

# db/HibernateSessionFactorySingleton (LOCAL) reaches the database under this name.
grep -q 'csr-dev-db\.example' /etc/hosts || echo '127.0.0.1 csr-dev-db.example' >> /etc/hosts

# The databases and users exactly as the LOCAL branches name them: the session factories use
# awsdotcomcsrdev, flyway/FlywayIntegrator uses dotcom.
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS awsdotcomcsrdev;
CREATE DATABASE IF NOT EXISTS dotcom;
CREATE USER IF NOT EXISTS '<DB_USERNAME>'@'%' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS '<DB_USERNAME>'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
GRANT ALL PRIVILEGES ON awsdotcomcsrdev.* TO '<DB_USERNAME>'@'%';
GRANT ALL PRIVILEGES ON awsdotcomcsrdev.* TO '<DB_USERNAME>'@'localhost';
CREATE USER IF NOT EXISTS 'user'@'%' IDENTIFIED BY 'user';
CREATE USER IF NOT EXISTS 'user'@'localhost' IDENTIFIED BY 'user';
GRANT ALL PRIVILEGES ON dotcom.* TO 'user'@'%';
GRANT ALL PRIVILEGES ON dotcom.* TO 'user'@'localhost';
FLUSH PRIVILEGES;
SQL

# SecurityServiceImpl and the csr RSACipher read dotcom.keystore from the working directory (alias dotcom, RSA).
if [ ! -f dotcom.keystore ]; then
    keytool -genkeypair -noprompt -storetype JKS -keystore dotcom.keystore -alias dotcom \
        -keyalg RSA -keysize 2048 -validity 3650 -dname 'CN=dotcom' \
        -storepass '<KEYSTORE_PASSWORD>' -keypass '<KEYSTORE_PASSWORD>'
fi
# The HTTPS keystore of EncryptedHttpsConnectorFactory (LOCAL password "password").
if [ ! -f https.keystore ]; then
    keytool -genkeypair -noprompt -storetype JKS -keystore https.keystore -alias localhost \
        -keyalg RSA -keysize 2048 -validity 3650 -dname 'CN=localhost' \
        -ext 'SAN=dns:localhost,ip:127.0.0.1' -storepass password -keypass password
fi
# The stand-ins for the outside servers (stubs/): the host names that the code fixes point here,
# a TLS certificate for them, and a truststore (local/truststore.p12, named in stubs/local.args)
# holding it and the certificate of https.keystore; then start.sh starts the stand-ins.
hosts=$(python3 stubs/common.py hosts)
for h in $hosts; do
    awk -v h="$h" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == h) f = 1 } END { exit !f }' /etc/hosts \
        || echo "127.0.0.1 $h" >> /etc/hosts
done
mkdir -p local/tls
if [ ! -f local/tls/stand-ins.crt ]; then
    san=$(printf 'DNS:%s,' $hosts '*.s3.amazonaws.com' localhost)IP:127.0.0.1
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=stand-ins -addext "subjectAltName=$san" \
        -keyout local/tls/stand-ins.key -out local/tls/stand-ins.crt 2>/dev/null
fi
if [ ! -f local/truststore.p12 ] || [ local/tls/stand-ins.crt -nt local/truststore.p12 ] \
        || [ https.keystore -nt local/truststore.p12 ]; then
    rm -f local/truststore.p12
    keytool -exportcert -rfc -keystore https.keystore -storepass password -alias localhost -file local/tls/https.crt \
        >/dev/null 2>&1
    for alias in stand-ins https; do
        keytool -importcert -noprompt -storetype PKCS12 -keystore local/truststore.p12 -storepass changeit \
            -alias $alias -file local/tls/$alias.crt >/dev/null 2>&1
    done
fi
bash stubs/start.sh
echo "setup done"
