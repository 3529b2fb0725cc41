# Stand-in for AWS SQS (Query protocol, sqs.us-west-2.amazonaws.com through the 80/443 router):
# SendMessage, ReceiveMessage, DeleteMessage and GetQueueAttributes as sqs/SqsServiceImpl calls
# them. A queue is named by its URL's path and exists once used; messages are kept in
# local/stubs/state/sqs.json, hidden for the visibility timeout once received.
import base64
import hashlib
import threading
import time
from xml.sax.saxutils import escape

from common import AwsError, QueryHandler, Store, new_id, run

STORE = Store('sqs', {})
ARRIVED = threading.Condition(STORE.lock)
VISIBILITY, MAX_SIZE = 30, 262144


def md5(text):
    return hashlib.md5(text.encode('utf-8')).hexdigest()


class SqsHandler(QueryHandler):
    xmlns = 'http://queue.amazonaws.com/doc/2012-11-05/'

    def queue(self):
        """The messages of the queue that the request's path names (created on first use)."""
        name = self.path_only.rstrip('/')
        if name.count('/') != 2:
            raise AwsError(400, 'AWS.SimpleQueueService.NonExistentQueue', 'The specified queue does not exist.')
        return STORE.data.setdefault(name, {'created': int(time.time()), 'messages': []})

    def action_SendMessage(self, p):
        body = p.get('MessageBody')
        if not body:
            raise AwsError(400, 'MissingParameter', 'The request must contain the parameter MessageBody.')
        if len(body.encode('utf-8')) > MAX_SIZE:
            raise AwsError(400, 'InvalidParameterValue', 'Message must be shorter than %d bytes.' % MAX_SIZE)
        message = {'id': new_id(), 'body': body, 'sent': int(time.time() * 1000), 'receives': 0,
                   'visible': time.time() + int(p.get('DelaySeconds') or 0), 'receipt': None}
        with ARRIVED:
            self.queue()['messages'].append(message)
            STORE.save()
            ARRIVED.notify_all()
        return '<MessageId>%s</MessageId><MD5OfMessageBody>%s</MD5OfMessageBody>' % (message['id'], md5(body))

    def action_ReceiveMessage(self, p):
        count = int(p.get('MaxNumberOfMessages') or 1)
        if not 1 <= count <= 10:
            raise AwsError(400, 'ReadCountOutOfRange', 'Value %d for parameter MaxNumberOfMessages is invalid. '
                           'Reason: Must be between 1 and 10.' % count)
        hide = int(p.get('VisibilityTimeout') or VISIBILITY)
        wanted = set(v for k, v in p.items() if k.startswith('AttributeName'))
        deadline = time.time() + min(int(p.get('WaitTimeSeconds') or 0), 20)
        with ARRIVED:
            while True:
                now = time.time()
                ready = [m for m in self.queue()['messages'] if m['visible'] <= now][:count]
                if ready or now >= deadline:
                    break
                ARRIVED.wait(min(1.0, deadline - now))
            out = []
            for m in ready:
                m['receives'] += 1
                m['visible'] = now + hide
                m['receipt'] = base64.b64encode(('%s:%s' % (m['id'], new_id())).encode()).decode()
                attrs = {'SentTimestamp': m['sent'], 'ApproximateReceiveCount': m['receives'], 'SenderId': 'local'}
                out.append('<Message><MessageId>%s</MessageId><ReceiptHandle>%s</ReceiptHandle><MD5OfBody>%s'
                           '</MD5OfBody><Body>%s</Body>%s</Message>'
                           % (m['id'], m['receipt'], md5(m['body']), escape(m['body']),
                              ''.join('<Attribute><Name>%s</Name><Value>%s</Value></Attribute>' % (k, v)
                                      for k, v in attrs.items() if 'All' in wanted or k in wanted)))
            STORE.save()
        return ''.join(out)

    def action_DeleteMessage(self, p):
        handle = p.get('ReceiptHandle', '')
        try:
            message_id = base64.b64decode(handle, validate=True).decode().split(':')[0]
        except ValueError:
            message_id = ''
        if not message_id:
            raise AwsError(400, 'ReceiptHandleIsInvalid', 'The input receipt handle "%s" is not a valid receipt handle.' % handle)
        with STORE.lock:
            messages = self.queue()['messages']
            messages[:] = [m for m in messages if not (m['id'] == message_id and m['receipt'] == handle)]
            STORE.save()
        return ''

    def action_GetQueueAttributes(self, p):
        with STORE.lock:
            queue = self.queue()
            now = time.time()
            hidden = sum(1 for m in queue['messages'] if m['visible'] > now and m['receipt'])
            delayed = sum(1 for m in queue['messages'] if m['visible'] > now and not m['receipt'])
            attrs = {'ApproximateNumberOfMessages': len(queue['messages']) - hidden - delayed,
                     'ApproximateNumberOfMessagesNotVisible': hidden, 'ApproximateNumberOfMessagesDelayed': delayed,
                     'CreatedTimestamp': queue['created'], 'VisibilityTimeout': VISIBILITY,
                     'MaximumMessageSize': MAX_SIZE, 'QueueArn': 'arn:aws:sqs:us-west-2:%s:%s'
                     % tuple(self.path_only.strip('/').split('/'))}
        wanted = set(v for k, v in p.items() if k.startswith('AttributeName'))
        return ''.join('<Attribute><Name>%s</Name><Value>%s</Value></Attribute>' % (k, v)
                       for k, v in attrs.items() if 'All' in wanted or k in wanted)


if __name__ == '__main__':
    run('sqs', SqsHandler)
