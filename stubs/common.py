# Shared code of the stand-ins for the outside servers: ports, paths, a threaded HTTP(S) server,
# request/reply helpers, small JSON-file state, the outbox and the AWS Query protocol envelope.
import fcntl
import json
import os
import re
import ssl
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

PORTS = {'kms': 9101, 's3': 9102, 'ses': 9103, 'sns': 9104, 'sqs': 9105,
         'twilio': 9106, 'allied': 9107, 'risepay': 9108}
ROUTER_PORTS = (443, 80)

# Host names that the code or the AWS SDK calls on 443 (and 80), as /etc/hosts maps them here;
# the tools reach S3's default endpoint with the bucket in the host name.
ROUTES = {'kms.us-west-2.amazonaws.com': 'kms', 'sqs.us-west-2.amazonaws.com': 'sqs',
          'gatewaytest.risepay.com': 'risepay', 's3.amazonaws.com': 's3'}
ROUTES.update(('%s.s3.amazonaws.com' % b, 's3')
              for b in ('bhlogs', 'bhsurveys', 'bhdragnetfiles', 'example-bucket', 'example-static-files'))

ROOT = Path(__file__).resolve().parent.parent
TLS = ROOT / 'local' / 'tls'
CERT, KEY = TLS / 'stand-ins.crt', TLS / 'stand-ins.key'
DATA = ROOT / 'local' / 'stubs'
OUTBOX = DATA / 'outbox.txt'
ACCOUNT = '000000000000'  # the AWS account of ARNs that the stand-ins make


def route(host):
    """The stand-in that serves a Host header, or None."""
    host = (host or '').split(':')[0].lower()
    if host.endswith('.s3.amazonaws.com'):
        return 's3'
    return ROUTES.get(host)


def now_iso():
    return time.strftime('%Y-%m-%dT%H:%M:%S', time.gmtime()) + '.000Z'


def new_id():
    return str(uuid.uuid4())


class Store:
    """A dict kept in local/stubs/state/NAME.json; change it under .lock, then save()."""

    def __init__(self, name, default):
        self.path = DATA / 'state' / (name + '.json')
        self.lock = threading.RLock()
        self.data = json.loads(self.path.read_text()) if self.path.exists() else default

    def save(self):
        self.path.parent.mkdir(parents=True, exist_ok=True)
        tmp = self.path.with_suffix('.tmp')
        tmp.write_text(json.dumps(self.data, indent=1))
        os.replace(tmp, self.path)


def outbox(kind, to, subject, body, **fields):
    """Appends one message to local/stubs/outbox.txt as a readable block."""
    lines = ['=== %s %s' % (time.strftime('%Y-%m-%d %H:%M:%S', time.gmtime()), kind), 'to: %s' % to]
    lines += ['%s: %s' % (k.replace('_', '-'), v) for k, v in fields.items() if v]
    lines += ['subject: %s' % (subject or '-'), 'body:']
    lines += ['  ' + line for line in (body or '').splitlines() or ['']]
    DATA.mkdir(parents=True, exist_ok=True)
    with open(OUTBOX, 'a', encoding='utf-8') as f:
        fcntl.flock(f, fcntl.LOCK_EX)
        f.write('\n'.join(lines) + '\n\n')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'stand-in'
    _body = None

    def parse_request(self):
        self._body = None  # one handler serves every request of a kept-alive connection
        return super().parse_request()

    @property
    def path_only(self):
        return urlsplit(self.path).path

    @property
    def query(self):
        return {k: v[0] for k, v in parse_qs(urlsplit(self.path).query, keep_blank_values=True).items()}

    def body(self):
        """The request body as bytes (Content-Length or chunked)."""
        if self._body is None:
            if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
                data = b''
                while True:
                    size = int(self.rfile.readline().split(b';')[0], 16)
                    if size == 0:
                        while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                            pass
                        break
                    data += self.rfile.read(size)
                    self.rfile.readline()
                self._body = data
            else:
                self._body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        return self._body

    def json(self):
        data = self.body()
        return json.loads(data) if data.strip() else {}

    def form(self):
        return {k: v[0] for k, v in parse_qs(self.body().decode('utf-8'), keep_blank_values=True).items()}

    def reply(self, status, body=b'', ctype='application/json', headers=None, length=None):
        self.body()  # an unread request body would spoil the next request on this connection
        if isinstance(body, (dict, list)):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        if ctype:
            self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body) if length is None else length))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD' and body:
            self.wfile.write(body)


class AwsError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code = status, code


class QueryHandler(Handler):
    """AWS Query protocol (SNS, SES, SQS): Action=X in a form; method action_X(params) returns the
    inner XML of XResult or raises AwsError."""
    xmlns = ''

    def do_POST(self):
        params = dict(self.query, **self.form())
        action = params.get('Action', '')
        rid = new_id()
        try:
            fn = getattr(self, 'action_' + action, None)
            if fn is None:
                raise AwsError(400, 'InvalidAction', 'The action %s is not valid for this endpoint.' % action)
            inner = fn(params)
        except AwsError as e:
            xml = ('<ErrorResponse xmlns="%s"><Error><Type>%s</Type><Code>%s</Code><Message>%s</Message></Error>'
                   '<RequestId>%s</RequestId></ErrorResponse>'
                   % (self.xmlns, 'Sender' if e.status < 500 else 'Receiver', e.code, escape(str(e)), rid))
            return self.reply(e.status, xml, 'text/xml')
        xml = ('<{0}Response xmlns="{1}"><{0}Result>{2}</{0}Result><ResponseMetadata><RequestId>{3}'
               '</RequestId></ResponseMetadata></{0}Response>').format(action, self.xmlns, inner, rid)
        self.reply(200, xml, 'text/xml')

    do_GET = do_POST

    def region(self):
        m = re.search(r'Credential=[^/]+/\d+/([^/]+)/', self.headers.get('Authorization', ''))
        return m.group(1) if m else 'us-east-1'


def members(params, prefix):
    """The values of a Query list, e.g. prefix 'Destination.ToAddresses.member'."""
    out, n = [], 1
    while '%s.%d' % (prefix, n) in params:
        out.append(params['%s.%d' % (prefix, n)])
        n += 1
    return out


def tls_context():
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(CERT, KEY)
    return ctx


class Server(ThreadingHTTPServer):
    """Threaded HTTP server; with a TLS context, each connection's handshake runs in its thread."""
    daemon_threads = True
    request_queue_size = 64
    ctx = None

    def finish_request(self, request, client_address):
        if self.ctx is None:
            return super().finish_request(request, client_address)
        try:
            tls = self.ctx.wrap_socket(request, server_side=True)
        except ssl.SSLEOFError:
            return  # a probe that only opens the port (start.sh)
        except (ssl.SSLError, OSError) as e:
            sys.stderr.write('TLS handshake from %s failed: %s\n' % (client_address[0], e))
            return
        try:
            super().finish_request(tls, client_address)
        finally:
            tls.close()


def serve(handler, port, tls=True):
    srv = Server(('127.0.0.1', port), handler)
    if tls:
        srv.ctx = tls_context()
    return srv


def run(name, handler):
    srv = serve(handler, PORTS[name])
    sys.stderr.write('%s stand-in on https://127.0.0.1:%d\n' % (name, PORTS[name]))
    srv.serve_forever()


if __name__ == '__main__':
    # `python3 common.py ports NAME` prints the ports of a stand-in, `python3 common.py hosts` the
    # host names to map to 127.0.0.1 (used by start.sh and setup.sh).
    if sys.argv[1] == 'hosts':
        print(*ROUTES)
    else:
        print(*(ROUTER_PORTS if sys.argv[2] == 'router' else [PORTS[sys.argv[2]]]))
