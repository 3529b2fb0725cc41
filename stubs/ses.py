# Stand-in for AWS SES (Query protocol, the regional endpoint of regions.xml): SendEmail as the
# notification services send it. Each accepted e-mail is appended to local/stubs/outbox.txt.
from common import AwsError, QueryHandler, members, new_id, outbox, run


def check_address(address):
    local, _, domain = address.rpartition('@')
    if not local or '.' not in domain:
        raise AwsError(400, 'InvalidParameterValue', "Missing final '@domain' in %s" % address)


class SesHandler(QueryHandler):
    xmlns = 'http://ses.amazonaws.com/doc/2010-12-01/'

    def action_SendEmail(self, p):
        source = p.get('Source', '')
        if not source:
            raise AwsError(400, 'MissingParameter', 'Source is required.')
        to = members(p, 'Destination.ToAddresses.member')
        cc = members(p, 'Destination.CcAddresses.member')
        bcc = members(p, 'Destination.BccAddresses.member')
        if not to + cc + bcc:
            raise AwsError(400, 'InvalidParameterValue', 'Missing required header \'To\'.')
        for address in [source] + to + cc + bcc:
            check_address(address)
        if 'Message.Subject.Data' not in p:
            raise AwsError(400, 'MissingParameter', 'Message.Subject is required.')
        text, html = p.get('Message.Body.Text.Data'), p.get('Message.Body.Html.Data')
        if text is None and html is None:
            raise AwsError(400, 'MissingParameter', 'Message.Body is required.')
        message_id = new_id()
        outbox('email (ses)', ', '.join(to), p['Message.Subject.Data'], text if text is not None else html,
               **{'from': source, 'cc': ', '.join(cc), 'bcc': ', '.join(bcc), 'id': message_id})
        return '<MessageId>%s</MessageId>' % message_id


if __name__ == '__main__':
    run('ses', SesHandler)
