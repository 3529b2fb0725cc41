/*
 * Implements SqsService by forwarding each call to an SqsServiceImpl built with an empty queue
 * suffix, so receive and delete use the same base queue URL that send uses.
 */
package com.fenrovex.sqs;

import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.SendMessageResult;

import java.util.List;

/**
 * Intermediary class that delegates all SQS functionality to the impl
 * layer.
 */
public class SqsClient implements SqsService {
	SqsServiceImpl impl = new SqsServiceImpl("");

	@Override
	public SendMessageResult sendGameMessage(String message) {
		return impl.sendGameMessage(message);
	}

	@Override
	public void ackGameMessage(Message message) {
		impl.ackGameMessage(message);
	}

	@Override
	public List<Message> receiveGameMessage() {
		return impl.receiveGameMessage();
	}

}
