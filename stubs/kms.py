# Stand-in for AWS KMS: the JSON protocol calls TrentService.Encrypt and TrentService.Decrypt as
# the AWS Java SDK sends them (SecurityServiceImpl, RSACipher). It encrypts with a key of its own
# kept in local/stubs/kms.key (HMAC-SHA256 keystream plus an HMAC-SHA256 tag), so a value
# round-trips and anything that is not its ciphertext is refused with 400
# InvalidCiphertextException, as KMS refuses it.
import base64
import binascii
import hashlib
import hmac
import os

from common import DATA, Handler, new_id, run

KEY_FILE = DATA / 'kms.key'
VERSION = b'\x01'
NONCE, TAG = 16, 32
MAX_PLAINTEXT = 4096  # KMS's own limit for Encrypt


def load_key():
    if not KEY_FILE.exists():
        DATA.mkdir(parents=True, exist_ok=True)
        fd = os.open(KEY_FILE, os.O_WRONLY | os.O_CREAT | os.O_EXCL, 0o600)
        os.write(fd, os.urandom(64))
        os.close(fd)
    key = KEY_FILE.read_bytes()
    return key[:32], key[32:64]


ENC_KEY, MAC_KEY = load_key()


def keystream(nonce, n):
    out = b''
    counter = 0
    while len(out) < n:
        out += hmac.new(ENC_KEY, nonce + counter.to_bytes(4, 'big'), hashlib.sha256).digest()
        counter += 1
    return out[:n]


def encrypt(key_id, plaintext):
    kid = key_id.encode('utf-8')
    head = VERSION + len(kid).to_bytes(2, 'big') + kid
    nonce = os.urandom(NONCE)
    body = bytes(a ^ b for a, b in zip(plaintext, keystream(nonce, len(plaintext))))
    blob = head + nonce + body
    return blob + hmac.new(MAC_KEY, blob, hashlib.sha256).digest()


def decrypt(blob):
    """(key id, plaintext), or None when the blob is not this stand-in's ciphertext."""
    if len(blob) < 3 + NONCE + TAG or blob[:1] != VERSION:
        return None
    blob, tag = blob[:-TAG], blob[-TAG:]
    if not hmac.compare_digest(tag, hmac.new(MAC_KEY, blob, hashlib.sha256).digest()):
        return None
    n = int.from_bytes(blob[1:3], 'big')
    kid, nonce, body = blob[3:3 + n], blob[3 + n:3 + n + NONCE], blob[3 + n + NONCE:]
    return kid.decode('utf-8'), bytes(a ^ b for a, b in zip(body, keystream(nonce, len(body))))


class KmsHandler(Handler):

    def do_POST(self):
        target = self.headers.get('X-Amz-Target', '')
        try:
            req = self.json()
            if target == 'TrentService.Encrypt':
                return self.encrypt(req)
            if target == 'TrentService.Decrypt':
                return self.decrypt(req)
            self.error('UnknownOperationException', 'Unknown operation %s' % target)
        except (ValueError, binascii.Error) as e:
            self.error('SerializationException', str(e))

    def encrypt(self, req):
        key_id = req.get('KeyId')
        plaintext = base64.b64decode(req.get('Plaintext') or '', validate=True)
        if not key_id:
            return self.error('ValidationException', "1 validation error detected: Value null at 'keyId' "
                              'failed to satisfy constraint: Member must not be null')
        if not 1 <= len(plaintext) <= MAX_PLAINTEXT:
            return self.error('ValidationException', "1 validation error detected: Value at 'plaintext' failed "
                              'to satisfy constraint: Member must have length between 1 and %d' % MAX_PLAINTEXT)
        blob = encrypt(key_id, plaintext)
        self.answer({'CiphertextBlob': base64.b64encode(blob).decode(), 'KeyId': key_id})

    def decrypt(self, req):
        found = decrypt(base64.b64decode(req.get('CiphertextBlob') or '', validate=True))
        if found is None:
            return self.error('InvalidCiphertextException', 'The ciphertext is not one this KMS made.')
        key_id, plaintext = found
        self.answer({'KeyId': key_id, 'Plaintext': base64.b64encode(plaintext).decode()})

    def answer(self, data, status=200):
        self.reply(status, data, 'application/x-amz-json-1.1', {'x-amzn-RequestId': new_id()})

    def error(self, kind, message):
        self.answer({'__type': kind, 'message': message}, 400)


if __name__ == '__main__':
    run('kms', KmsHandler)
