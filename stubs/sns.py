# Stand-in for AWS SNS (Query protocol, the regional endpoint of regions.xml): CreatePlatformEndpoint
# and Publish as AndroidSnsPushService / AppleSnsPushService send them, and CreateTopic, Subscribe
# and Publish to a topic as the notification services send them. Endpoints, topics and
# subscriptions are kept in local/stubs/state/sns.json; each published message (and each e-mail
# subscription's confirmation mail) is appended to local/stubs/outbox.txt.
import json
import re

from common import ACCOUNT, AwsError, QueryHandler, Store, new_id, outbox, run

STORE = Store('sns', {'endpoints': {}, 'topics': {}, 'subscriptions': {}})


def invalid(message):
    return AwsError(400, 'InvalidParameter', 'Invalid parameter: ' + message)


class SnsHandler(QueryHandler):
    xmlns = 'http://sns.amazonaws.com/doc/2010-03-31/'

    def action_CreatePlatformEndpoint(self, p):
        app = re.fullmatch(r'arn:aws:sns:([^:]+):(\d{12}):app/([A-Z_]+)/([\w.-]+)', p.get('PlatformApplicationArn', ''))
        if not app:
            raise invalid('PlatformApplicationArn Reason: An ARN must have at least 6 elements, not 1')
        token = p.get('Token', '')
        if not token:
            raise invalid('Token Reason: cannot be empty')
        with STORE.lock:
            endpoints = STORE.data['endpoints']
            arn = next((a for a, e in endpoints.items() if e['application'] == app.group(0) and e['token'] == token), None)
            if arn is None:
                arn = 'arn:aws:sns:%s:%s:endpoint/%s/%s/%s' % (app.group(1), app.group(2), app.group(3), app.group(4), new_id())
                endpoints[arn] = {'application': app.group(0), 'platform': app.group(3), 'token': token,
                                  'userData': p.get('CustomUserData', '')}
                STORE.save()
        return '<EndpointArn>%s</EndpointArn>' % arn

    def action_CreateTopic(self, p):
        name = p.get('Name', '')
        if not re.fullmatch(r'[\w-]{1,256}', name):
            raise invalid('Topic Name')
        arn = 'arn:aws:sns:%s:%s:%s' % (self.region(), ACCOUNT, name)
        with STORE.lock:
            if arn not in STORE.data['topics']:
                STORE.data['topics'][arn] = {'name': name}
                STORE.save()
        return '<TopicArn>%s</TopicArn>' % arn

    def action_Subscribe(self, p):
        topic, protocol, endpoint = p.get('TopicArn', ''), p.get('Protocol', ''), p.get('Endpoint', '')
        if not re.fullmatch(r'arn:aws:sns:[^:]+:\d{12}:[\w-]+', topic):
            raise invalid('TopicArn')
        if protocol not in ('email', 'email-json', 'http', 'https', 'sms', 'sqs', 'application', 'lambda'):
            raise invalid('Invalid protocol type: ' + protocol)
        if not endpoint:
            raise invalid('Endpoint Reason: cannot be empty')
        arn = '%s:%s' % (topic, new_id())
        with STORE.lock:
            STORE.data['subscriptions'][arn] = {'topic': topic, 'protocol': protocol, 'endpoint': endpoint,
                                                'confirmed': not protocol.startswith('email')}
            STORE.save()
        if protocol.startswith('email'):
            outbox('email (sns subscription)', endpoint, 'AWS Notification - Subscription Confirmation',
                   'You have chosen to subscribe to the topic:\n%s\nTo confirm this subscription, answer this '
                   'message.' % topic, id=arn)
            return '<SubscriptionArn>pending confirmation</SubscriptionArn>'
        return '<SubscriptionArn>%s</SubscriptionArn>' % arn

    def action_Publish(self, p):
        message = p.get('Message', '')
        if not message:
            raise invalid('Empty message')
        target = p.get('TargetArn') or p.get('TopicArn') or p.get('PhoneNumber')
        if not target:
            raise invalid('TopicArn or TargetArn Reason: no value for required parameter')
        structured = None
        if p.get('MessageStructure') == 'json':
            try:
                structured = json.loads(message)
            except ValueError:
                structured = None
            if not isinstance(structured, dict):
                raise invalid('Message Structure - JSON message body failed to parse')
        if ':endpoint/' in target:
            endpoint = STORE.data['endpoints'].get(target)
            if endpoint is None:
                raise invalid('TargetArn Reason: No endpoint found for the target arn specified')
            key, kind, to = endpoint['platform'], 'push (sns %s)' % endpoint['platform'], '%s (token %s)' % (target, endpoint['token'])
        else:
            key, kind, to = 'sms' if 'PhoneNumber' in p else 'email', 'sns publish', target
        body = message
        if structured is not None:
            body = structured.get(key, structured.get('default'))
            if not isinstance(body, str):
                raise invalid('Message Structure - No default entry in JSON message body')
        message_id = new_id()
        outbox(kind, to, p.get('Subject'), body, id=message_id)
        return '<MessageId>%s</MessageId>' % message_id


if __name__ == '__main__':
    run('sns', SnsHandler)
