# Stand-in for the RisePay card gateway and vault (gatewaytest.risepay.com, through /etc/hosts and
# the 443 router), with the calls that RisePayServiceImpl makes through integration/risepay/RisePay:
# POST of customers, addresses and accounts and DELETE of an account in the vault's REST API under
# /api/vault (Basic auth), and CreditCardAuthorize and CreditCardSettle at the form gateway
# /WebHost2012/WebHost.aspx, which answers "key=value&..." as CreditCardAuth and CreditCardSettle
# parse it.
# A card is refused when its number fails the Luhn check; an authorisation is declined when the
# card has expired or the CVV2 is not 3 or 4 digits; a settle needs an approved, unsettled
# authorisation of at least its amount. State is kept in local/stubs/state/risepay.json.
import base64
import re
import time
import uuid
from decimal import Decimal, InvalidOperation

from common import Handler, Store, run

STORE = Store('risepay', {'customers': {}, 'addresses': {}, 'accounts': {}, 'transactions': {}})
GATEWAY = '/webhost2012/webhost.aspx'
KINDS = {'customers': 'CustomerId', 'addresses': 'AddressItemId', 'accounts': 'AccountItemId'}
FIELDS = {'customers': ('FirstName', 'LastName', 'StatusId'),
          'addresses': ('CustomerItemId', 'Name', 'Address1', 'Address2', 'City', 'State', 'PostalCode'),
          'accounts': ('CustomerItemId', 'AddressItemId', 'Name', 'NameOnAccount', 'ExpireMMYY')}
APPROVED, DECLINED, INVALID = '0', '12', '23'


def luhn(number):
    if not re.fullmatch(r'\d{12,19}', number or ''):
        return False
    digits = [int(c) for c in reversed(number)]
    return sum(d if i % 2 == 0 else (d * 2 - 9 if d > 4 else d * 2) for i, d in enumerate(digits)) % 10 == 0


def expired(mmyy):
    month, year = int(mmyy[:2]), 2000 + int(mmyy[2:])
    today = time.gmtime()
    return (year, month) < (today.tm_year, today.tm_mon)


class RisePayHandler(Handler):

    # --- the vault's REST API ---------------------------------------------------------------

    def vault(self):
        """(kind, id or None) of a vault path, after checking Basic auth."""
        m = re.fullmatch(r'/api/vault/(customers|addresses|accounts)(?:/([^/]+))?/?', self.path_only)
        if not m:
            self.reply(404, {'Message': 'No HTTP resource was found that matches %s.' % self.path_only})
            return None
        auth = self.headers.get('Authorization', '')
        try:
            terminal, _, key = base64.b64decode(auth[6:], validate=True).decode().partition(':')
        except ValueError:
            terminal = key = ''
        if not auth.startswith('Basic ') or not terminal or not key:
            self.reply(401, {'Message': 'Authorization has been denied for this request.'})
            return None
        return m.groups()

    def do_POST(self):
        if self.path_only.lower() == GATEWAY:
            return self.gateway()
        target = self.vault()
        if target is None:
            return
        kind, item_id = target
        if item_id:
            return self.reply(405, {'Message': 'POST is not allowed on %s.' % self.path_only})
        body = self.json()
        item = {k: body.get(k) for k in FIELDS[kind] if body.get(k)}
        with STORE.lock:
            problem = self.check(kind, body)
            if problem:
                return self.reply(400, {'Message': problem})
            item_id = str(uuid.uuid4())
            item[KINDS[kind]] = item_id
            if kind == 'accounts':
                item['Token'] = uuid.uuid4().hex
                item['CardNumber'] = body['AccountNumber']
            STORE.data[kind][item_id] = item
            STORE.save()
        self.reply(201, self.public(item))

    def check(self, kind, body):
        """What is wrong with a new item, or None."""
        if kind == 'customers' and not (body.get('FirstName') and body.get('LastName')):
            return 'FirstName and LastName are required.'
        if kind in ('addresses', 'accounts') and body.get('CustomerItemId') not in STORE.data['customers']:
            return 'No customer %s.' % body.get('CustomerItemId')
        if kind == 'addresses' and not (body.get('Address1') and body.get('PostalCode')):
            return 'Address1 and PostalCode are required.'
        if kind == 'accounts':
            if body.get('AddressItemId') and body['AddressItemId'] not in STORE.data['addresses']:
                return 'No address %s.' % body['AddressItemId']
            if not luhn(body.get('AccountNumber')):
                return 'AccountNumber is not a valid card number.'
            if not re.fullmatch(r'(0[1-9]|1[0-2])\d\d', body.get('ExpireMMYY') or ''):
                return 'ExpireMMYY must be MMYY.'
        return None

    @staticmethod
    def public(item):
        out = {k: v for k, v in item.items() if k != 'CardNumber'}
        if 'CardNumber' in item:
            out['AccountNumber'] = 'X' * (len(item['CardNumber']) - 4) + item['CardNumber'][-4:]
        return out

    def do_DELETE(self):
        target = self.vault()
        if target is None:
            return
        kind, item_id = target
        if kind != 'accounts' or not item_id:
            return self.reply(405, {'Message': 'DELETE is not allowed on %s.' % self.path_only})
        with STORE.lock:
            if STORE.data['accounts'].pop(item_id, None) is None:
                return self.reply(404, {'Message': 'No account %s.' % item_id})
            STORE.save()
        self.reply(200, {'AccountItemId': item_id, 'Deleted': True})

    # --- the form gateway -------------------------------------------------------------------

    def gateway(self):
        p = self.form()
        method = p.get('Method', '')
        with STORE.lock:
            if not p.get('TerminalId') or not p.get('TerminalKey'):
                result = {'ResultID': INVALID, 'ResultMessage': 'Invalid terminal credentials'}
            elif method == 'CreditCardAuthorize':
                result = self.authorize(p)
            elif method == 'CreditCardSettle':
                result = self.settle(p)
            else:
                result = {'ResultID': INVALID, 'ResultMessage': 'Unknown Method %s' % method}
            STORE.save()
        result.setdefault('ReferenceNumber', p.get('ReferenceNumber', ''))
        result.setdefault('3DProvider', '')
        body = '&'.join('%s=%s' % (k, re.sub(r'[&=]', ' ', str(v))) for k, v in result.items())
        self.reply(200, body, 'application/x-www-form-urlencoded')

    def amount(self, p):
        try:
            value = Decimal(p.get('Amount', ''))
        except InvalidOperation:
            return None
        return value.quantize(Decimal('0.01')) if value.is_finite() and value >= 0 else None

    def authorize(self, p):
        amount = self.amount(p)
        card = next((a for a in STORE.data['accounts'].values() if a['Token'] == p.get('AccountInfo')), None)
        if amount is None:
            return {'ResultID': INVALID, 'ResultMessage': 'Invalid Amount %s' % p.get('Amount')}
        if card is None:
            return {'ResultID': INVALID, 'ResultMessage': 'Invalid AccountInfo token'}
        transaction_id = str(uuid.uuid4().int % 10 ** 12)
        result = {'TransactionID': transaction_id, 'Amount': str(amount), 'AuthorizationCode': '',
                  'HostResponseMsg': '', 'ResponseCode': ''}
        cvv2 = p.get('CVV2')
        if expired(card['ExpireMMYY']):
            result.update(ResultID=DECLINED, ResultMessage='Declined: Expired Card', ResponseCode='54')
        elif cvv2 is not None and not re.fullmatch(r'\d{3,4}', cvv2):
            result.update(ResultID=DECLINED, ResultMessage='Declined: CVV2 Mismatch', ResponseCode='N7')
        else:
            result.update(ResultID=APPROVED, ResultMessage='Approved', ResponseCode='00',
                          ResponseMessage='APPROVAL', AuthorizationCode='%06d' % (int(transaction_id) % 10 ** 6),
                          HostResponseMsg='APPROVED')
        STORE.data['transactions'][transaction_id] = {
            'Token': card['Token'], 'Amount': str(amount), 'ResultID': result['ResultID'],
            'Settled': False, 'ReferenceNumber': p.get('ReferenceNumber'), 'Time': time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime())}
        return result

    def settle(self, p):
        amount = self.amount(p)
        auth = STORE.data['transactions'].get(p.get('TransactionID', ''))
        if amount is None:
            return {'ResultID': INVALID, 'ResultMessage': 'Invalid Amount %s' % p.get('Amount')}
        if auth is None or auth['ResultID'] != APPROVED:
            return {'ResultID': INVALID, 'ResultMessage': 'No approved authorization %s' % p.get('TransactionID')}
        if auth['Settled']:
            return {'ResultID': INVALID, 'ResultMessage': 'Authorization %s is already settled' % p['TransactionID']}
        if amount > Decimal(auth['Amount']):
            return {'ResultID': DECLINED, 'ResultMessage': 'Settle amount exceeds the authorized amount'}
        auth['Settled'] = True
        return {'TransactionID': p['TransactionID'], 'Amount': str(amount), 'ResultID': APPROVED,
                'ResultMessage': 'Approved', 'ResponseMessage': 'SETTLED'}


if __name__ == '__main__':
    run('risepay', RisePayHandler)
