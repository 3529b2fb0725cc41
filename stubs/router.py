# Stands in for the public front of the outside servers whose host names the code fixes
# (kms.us-west-2.amazonaws.com, sqs.us-west-2.amazonaws.com, gatewaytest.risepay.com,
# s3.amazonaws.com and BUCKET.s3.amazonaws.com): /etc/hosts maps those names to 127.0.0.1, and this
# router takes their calls on 443 (TLS) and 80 and passes each one, by its Host header, to the
# stand-in's own port (common.ROUTES).
import http.client
import ssl
import sys
import threading

from common import PORTS, ROUTER_PORTS, Handler, route, serve

HOP = {'connection', 'keep-alive', 'expect', 'transfer-encoding', 'content-length', 'date', 'server'}
BACKEND_TLS = ssl._create_unverified_context()  # the hop to the stand-in stays on 127.0.0.1


class RouterHandler(Handler):

    def forward(self):
        name = route(self.headers.get('Host'))
        if name is None:
            return self.reply(404, 'No stand-in serves the host %r.\n' % self.headers.get('Host'), 'text/plain')
        headers = {k: v for k, v in self.headers.items() if k.lower() not in HOP}
        try:
            conn = http.client.HTTPSConnection('127.0.0.1', PORTS[name], context=BACKEND_TLS, timeout=120)
            conn.request(self.command, self.path, body=self.body(), headers=headers)
            resp = conn.getresponse()
            data = resp.read()
            conn.close()
        except OSError as e:
            return self.reply(502, 'The %s stand-in does not answer: %s\n' % (name, e), 'text/plain')
        out = {k: v for k, v in resp.getheaders() if k.lower() not in HOP}
        self.reply(resp.status, data, None, out, resp.getheader('Content-Length', len(data)))

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = forward


if __name__ == '__main__':
    tls_server, plain_server = serve(RouterHandler, ROUTER_PORTS[0]), serve(RouterHandler, ROUTER_PORTS[1], tls=False)
    threading.Thread(target=plain_server.serve_forever, daemon=True).start()
    sys.stderr.write('router on https://127.0.0.1:%d and http://127.0.0.1:%d\n' % ROUTER_PORTS)
    tls_server.serve_forever()
