# Stand-in for the Allied ACH and bill-payment API (reached through -Dallied.url), with the calls of
# integration/allied as AlliedServiceImpl makes them through HttpRequestUtil: PUT and DELETE
# /accounts/{DotComAccountId} (bank accounts), POST /fund and /disburse (ACH pulls and pushes on a
# stored account), POST /payments (a bill payment) and POST /search (a biller's delivery options).
# It checks the request (routing number checksum, account digits, a stored account, a positive
# amount), keeps accounts and transfers in local/stubs/state/allied.json and answers a request
# repeated with the same ETag as it answered it the first time.
import re
import time
import uuid

from common import Handler, Store, run

STORE = Store('allied', {'accounts': {}, 'transfers': {}, 'etags': {}})


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def routing_ok(number):
    """A nine-digit ABA routing number with a valid checksum."""
    if not re.fullmatch(r'\d{9}', number or ''):
        return False
    d = [int(c) for c in number]
    return (3 * (d[0] + d[3] + d[6]) + 7 * (d[1] + d[4] + d[7]) + d[2] + d[5] + d[8]) % 10 == 0


def amount(body):
    value = body.get('Amount')
    if isinstance(value, bool) or not isinstance(value, (int, float)) or value <= 0:
        raise Refused(400, 'Amount must be a positive number, not %r.' % (value,))
    return round(value, 2)


def need(body, *names):
    for name in names:
        if not body.get(name):
            raise Refused(400, '%s is required.' % name)


class AlliedHandler(Handler):

    def do_PUT(self):
        self.answer(self.put_account)

    def do_DELETE(self):
        self.answer(self.delete_account)

    def do_POST(self):
        self.answer({'/fund': self.fund, '/disburse': self.disburse, '/payments': self.payment,
                     '/search': self.search}.get(self.path_only.rstrip('/')))

    def answer(self, action):
        try:
            body = self.json() if self.command in ('PUT', 'POST') else {}
            if action is None or not isinstance(body, dict):
                raise Refused(404 if action is None else 400, 'No such call: %s %s' % (self.command, self.path_only))
            with STORE.lock:
                key = body.get('ETag') and '%s %s %s' % (self.command, self.path_only, body['ETag'])
                if key and key in STORE.data['etags']:
                    status, data = STORE.data['etags'][key]
                else:
                    status, data = action(body)
                    if key:
                        STORE.data['etags'][key] = [status, data]
                    STORE.save()
        except Refused as e:
            status, data = e.status, {'error': str(e)}
        except ValueError as e:
            status, data = 400, {'error': 'The body is not JSON: %s' % e}
        self.reply(status, data if status != 204 else b'', 'application/json' if status != 204 else None)

    def account_id(self):
        m = re.fullmatch(r'/accounts/([^/]+)', self.path_only)
        if not m:
            raise Refused(404, 'No such call: %s %s' % (self.command, self.path_only))
        return m.group(1)

    def put_account(self, body):
        account_id = self.account_id()
        need(body, 'AccountNumber', 'RoutingNumber')
        if body.get('DotComAccountId', account_id) != account_id:
            raise Refused(400, 'DotComAccountId does not match the URL.')
        if not re.fullmatch(r'\d{4,17}', body['AccountNumber']):
            raise Refused(400, 'AccountNumber must be 4 to 17 digits.')
        if not routing_ok(body['RoutingNumber']):
            raise Refused(400, 'RoutingNumber %s is not a valid ABA routing number.' % body['RoutingNumber'])
        created = account_id not in STORE.data['accounts']
        STORE.data['accounts'][account_id] = {'AccountNumber': body['AccountNumber'],
                                              'RoutingNumber': body['RoutingNumber'], 'Updated': now()}
        return (201 if created else 200), {'DotComAccountId': account_id, 'ConfirmationNumber': confirmation()}

    def delete_account(self, body):
        if STORE.data['accounts'].pop(self.account_id(), None) is None:
            raise Refused(404, 'No account %s.' % self.account_id())
        return 204, None

    def transfer(self, body, kind):
        need(body, 'DotComAccountId', 'AchReferenceNumber')
        account = STORE.data['accounts'].get(body['DotComAccountId'])
        if account is None:
            raise Refused(404, 'No account %s.' % body['DotComAccountId'])
        record = {'Kind': kind, 'DotComAccountId': body['DotComAccountId'], 'Amount': amount(body),
                  'AccountLast4': account['AccountNumber'][-4:], 'AchReferenceNumber': body['AchReferenceNumber'],
                  'ScheduleOn': body.get('ScheduleOn') or now(), 'Status': 'PENDING'}
        return self.record(record)

    def fund(self, body):
        return self.transfer(body, 'FUND')

    def disburse(self, body):
        return self.transfer(body, 'DISBURSE')

    def payment(self, body):
        need(body, 'PayToName', 'CustomerName')
        if not body.get('PayToAccountNumber') and not body.get('PayToAddress'):
            raise Refused(400, 'PayToAccountNumber or PayToAddress is required.')
        record = {'Kind': 'BILL_PAYMENT', 'PayToName': body['PayToName'], 'Amount': amount(body),
                  'Delivery': 'ELECTRONIC' if body.get('PayToAccountNumber') else 'CHECK', 'Status': 'PENDING'}
        return self.record(record)

    def record(self, record):
        number = confirmation()
        record['Created'] = now()
        STORE.data['transfers'][number] = record
        uri = 'https://%s/payments/%s' % (self.headers.get('Host', '127.0.0.1'), number)
        return 200, {'ConfirmationNumber': number, 'PaymentUri': uri, 'Status': record['Status']}

    def search(self, body):
        need(body, 'Name')
        # A biller with the customer's account number at it takes payments electronically;
        # every biller with an address can be paid by check.
        options = []
        if re.fullmatch(r'[\w -]{4,30}', body.get('AccountNumber') or ''):
            options.append({'DeliveryOptionId': 'E-' + uuid.uuid5(uuid.NAMESPACE_OID, body['Name'].lower()).hex[:12],
                            'IsElectronic': True})
        if (body.get('Address') or {}).get('PostalCode'):
            options.append({'DeliveryOptionId': 'C-' + re.sub(r'\W', '', body['Address']['PostalCode']),
                            'IsElectronic': False})
        return 200, {'DeliveryOptions': options}


def now():
    return time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime())


def confirmation():
    return 'AL%010d' % (uuid.uuid4().int % 10 ** 10)


if __name__ == '__main__':
    run('allied', AlliedHandler)
