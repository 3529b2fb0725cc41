# Stand-in for Twilio's REST API (api.twilio.com, reached through -Dtwilio.url): POST
# /2010-04-01/Accounts/{AccountSid}/Messages.json as notifiction/utils/TwilioService sends it with
# the Twilio SDK 3.4.5. It asks for Basic auth as Twilio does (the SDK answers the challenge), checks
# the numbers and the body, appends each accepted text to local/stubs/outbox.txt and answers the
# Message resource in JSON.
import base64
import email.utils
import re
import uuid

from common import Handler, outbox, run

PATH = re.compile(r'/2010-04-01/Accounts/(AC[0-9a-f]{32})/(?:SMS/)?Messages(?:\.json)?')
MAX_BODY = 1600


def phone(number):
    """The E.164 form of a phone number, or None when it is not one."""
    digits = re.sub(r'[\s().-]', '', number or '')
    if re.fullmatch(r'\+[1-9]\d{7,14}', digits):
        return digits
    if re.fullmatch(r'1?\d{10}', digits):  # a national US number, as Twilio reads it
        return '+1' + digits[-10:]
    return None


class TwilioHandler(Handler):

    def do_POST(self):
        m = PATH.fullmatch(re.sub('/+', '/', self.path_only))
        if not m:
            return self.error(404, 20404, 'The requested resource %s was not found' % self.path_only)
        auth = self.headers.get('Authorization', '')
        try:
            user, _, token = base64.b64decode(auth[6:]).decode().partition(':') if auth.startswith('Basic ') else ('', '', '')
        except ValueError:
            user, token = '', ''
        if not user or not token:
            return self.error(401, 20003, 'Authenticate', {'WWW-Authenticate': 'Basic realm="Twilio API"'})
        if user != m.group(1):
            return self.error(403, 20005, 'The account in the URL is not the one that authenticated.')
        p = self.form()
        to, sender, body = phone(p.get('To')), phone(p.get('From')), p.get('Body', '')
        if to is None:
            return self.error(400, 21211, "The 'To' number %s is not a valid phone number." % p.get('To'))
        if sender is None:
            return self.error(400, 21212, "The 'From' number %s is not a valid phone number." % p.get('From'))
        if not body.strip():
            return self.error(400, 21602, 'Message body is required.')
        if len(body) > MAX_BODY:
            return self.error(400, 21617, 'The concatenated message body exceeds the %d character limit.' % MAX_BODY)
        sid = 'SM' + uuid.uuid4().hex
        outbox('sms (twilio)', to, None, body, **{'from': sender, 'id': sid})
        now = email.utils.formatdate(usegmt=True)
        uri = '/2010-04-01/Accounts/%s/Messages/%s.json' % (user, sid)
        self.reply(201, {'sid': sid, 'account_sid': user, 'to': to, 'from': sender, 'body': body,
                         'status': 'queued', 'direction': 'outbound-api', 'api_version': '2010-04-01',
                         'num_segments': str(1 + (len(body) - 1) // 153 if len(body) > 160 else 1),
                         'num_media': '0', 'date_created': now, 'date_updated': now, 'date_sent': None,
                         'price': None, 'price_unit': 'USD', 'error_code': None, 'error_message': None,
                         'uri': uri, 'subresource_uris': {'media': uri[:-5] + '/Media.json'}})

    def error(self, status, code, message, headers=None):
        self.reply(status, {'code': code, 'message': message, 'status': status,
                            'more_info': 'https://www.twilio.com/docs/errors/%d' % code}, headers=headers)


if __name__ == '__main__':
    run('twilio', TwilioHandler)
