# Stand-in for AWS S3: PUT, GET, HEAD and DELETE of an object and GET of a bucket (list objects,
# version 1), path-style (127.0.0.1:port/bucket/key, from regions.xml) or virtual-hosted
# (bucket.s3.amazonaws.com/key, through the 443 router), as the SDK calls them for S3Interface,
# iSynchWithS3, iProcessSurveyResults, ZipServiceLCImpl, ZipInit and DragNetTaskPass. Objects are
# kept in local/stubs/s3/BUCKET/ (one file per key, the key %-quoted) with their metadata beside
# them in local/stubs/s3meta/BUCKET/.
import base64
import email.utils
import hashlib
import json
import re
import time
from urllib.parse import quote, unquote, urlsplit
from xml.sax.saxutils import escape

from common import DATA, Handler, new_id, run

OBJECTS, META = DATA / 's3', DATA / 's3meta'
XMLNS = 'http://s3.amazonaws.com/doc/2006-03-01/'


def unchunk(data):
    """The payload of an aws-chunked body (STREAMING-AWS4-HMAC-SHA256-PAYLOAD)."""
    out, i = bytearray(), 0
    while True:
        j = data.index(b'\r\n', i)
        size = int(data[i:j].split(b';')[0], 16)
        if size == 0:
            return bytes(out)
        out += data[j + 2:j + 2 + size]
        i = j + 2 + size + 2


class S3Handler(Handler):

    def target(self):
        """(bucket, key) of the request; key is '' for a bucket request."""
        path = unquote(urlsplit(self.path).path)
        host = self.headers.get('Host', '').split(':')[0].lower()
        if host.endswith('.s3.amazonaws.com'):
            return host[:-len('.s3.amazonaws.com')], path[1:]
        bucket, _, key = path[1:].partition('/')
        return bucket, key

    def bucket_ok(self, bucket):
        if re.fullmatch(r'[a-z0-9][a-z0-9._-]{0,62}', bucket):
            return True
        self.error(400, 'InvalidBucketName', 'The specified bucket is not valid.', BucketName=bucket)
        return False

    def files(self, bucket, key):
        name = quote(key, safe='').replace('.', '%2E') if key in ('.', '..') else quote(key, safe='')
        return OBJECTS / bucket / name, META / bucket / (name + '.json')

    def error(self, status, code, message, **extra):
        more = ''.join('<%s>%s</%s>' % (k, escape(v), k) for k, v in extra.items())
        xml = ('<?xml version="1.0" encoding="UTF-8"?><Error><Code>%s</Code><Message>%s</Message>%s'
               '<RequestId>%s</RequestId></Error>' % (code, escape(message), more, new_id()))
        self.reply(status, xml if self.command != 'HEAD' else b'', 'application/xml')

    def do_PUT(self):
        bucket, key = self.target()
        if not self.bucket_ok(bucket):
            return
        if not key:
            return self.error(400, 'InvalidRequest', 'Only objects can be put here.')
        data = self.body()
        if 'STREAMING-' in self.headers.get('x-amz-content-sha256', ''):
            data = unchunk(data)
        md5 = hashlib.md5(data)
        sent_md5 = self.headers.get('Content-MD5')
        if sent_md5 and sent_md5 != base64.b64encode(md5.digest()).decode():
            return self.error(400, 'BadDigest', 'The Content-MD5 you specified did not match what we received.')
        encoding = ','.join(e for e in self.headers.get('Content-Encoding', '').split(',')
                            if e.strip() and e.strip() != 'aws-chunked')
        meta = {'etag': '"%s"' % md5.hexdigest(), 'modified': time.time(),
                'type': self.headers.get('Content-Type', 'binary/octet-stream'), 'encoding': encoding,
                'user': {k: v for k, v in self.headers.items() if k.lower().startswith('x-amz-meta-')}}
        path, meta_path = self.files(bucket, key)
        path.parent.mkdir(parents=True, exist_ok=True)
        meta_path.parent.mkdir(parents=True, exist_ok=True)
        path.write_bytes(data)
        meta_path.write_text(json.dumps(meta))
        self.reply(200, b'', None, {'ETag': meta['etag']})

    def do_GET(self):
        bucket, key = self.target()
        if not self.bucket_ok(bucket):
            return
        if not key:
            return self.list(bucket)
        path, meta_path = self.files(bucket, key)
        if not path.is_file():
            return self.error(404, 'NoSuchKey', 'The specified key does not exist.', Key=key)
        meta = json.loads(meta_path.read_text())
        headers = {'ETag': meta['etag'], 'Accept-Ranges': 'bytes',
                   'Last-Modified': email.utils.formatdate(meta['modified'], usegmt=True)}
        if meta['encoding']:
            headers['Content-Encoding'] = meta['encoding']
        headers.update(meta['user'])
        data = path.read_bytes()
        self.reply(200, data, meta['type'], headers, len(data))

    do_HEAD = do_GET

    def do_DELETE(self):
        bucket, key = self.target()
        if not self.bucket_ok(bucket):
            return
        if not key:
            return self.error(400, 'InvalidRequest', 'Only objects can be deleted here.')
        for f in self.files(bucket, key):
            f.unlink(missing_ok=True)
        self.reply(204, b'', None)

    def list(self, bucket):
        q = self.query
        prefix, delimiter, marker = q.get('prefix', ''), q.get('delimiter', ''), q.get('marker', '')
        max_keys = int(q.get('max-keys') or 1000)
        url = q.get('encoding-type') == 'url'
        enc = (lambda s: quote(s, safe='/')) if url else (lambda s: s)
        folder = OBJECTS / bucket
        keys = sorted(unquote(f.name) for f in folder.iterdir()) if folder.is_dir() else []
        contents, prefixes, truncated, last = [], [], False, ''
        for key in keys:
            if key <= marker or not key.startswith(prefix):
                continue
            common = ''
            if delimiter and delimiter in key[len(prefix):]:
                common = key[:len(prefix) + key[len(prefix):].index(delimiter) + len(delimiter)]
                if common in prefixes:
                    continue
            if len(contents) + len(prefixes) == max_keys:
                truncated = True
                break
            last = common or key
            if common:
                prefixes.append(common)
                continue
            path, meta_path = self.files(bucket, key)
            meta = json.loads(meta_path.read_text())
            contents.append('<Contents><Key>%s</Key><LastModified>%s</LastModified><ETag>%s</ETag>'
                            '<Size>%d</Size><StorageClass>STANDARD</StorageClass></Contents>'
                            % (escape(enc(key)), time.strftime('%Y-%m-%dT%H:%M:%S.000Z', time.gmtime(meta['modified'])),
                               escape(meta['etag']), path.stat().st_size))
        xml = ('<?xml version="1.0" encoding="UTF-8"?><ListBucketResult xmlns="%s"><Name>%s</Name>'
               '<Prefix>%s</Prefix><Marker>%s</Marker><MaxKeys>%d</MaxKeys>%s%s<IsTruncated>%s</IsTruncated>'
               % (XMLNS, escape(bucket), escape(enc(prefix)), escape(enc(marker)), max_keys,
                  '<Delimiter>%s</Delimiter>' % escape(enc(delimiter)) if delimiter else '',
                  '<EncodingType>url</EncodingType>' if url else '', 'true' if truncated else 'false'))
        if truncated and delimiter:
            xml += '<NextMarker>%s</NextMarker>' % escape(enc(last))
        xml += ''.join(contents)
        xml += ''.join('<CommonPrefixes><Prefix>%s</Prefix></CommonPrefixes>' % escape(enc(p)) for p in prefixes)
        self.reply(200, xml + '</ListBucketResult>', 'application/xml')


if __name__ == '__main__':
    run('s3', S3Handler)
