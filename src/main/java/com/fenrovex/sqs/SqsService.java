package com.fenrovex.sqs;

import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.SendMessageResult;

import java.util.List;

/**
 * SqsService
 *
 * primarily handles sending(enqueue) messages for asynchronous processing.
 */
public interface SqsService {
    public SendMessageResult sendGameMessage(String message);

    /**
     * Deletes a received message from the queue using its receipt handle.
     */
    public void ackGameMessage(Message message);

    /**
	 * receive event.
	 */
    public List<Message> receiveGameMessage();
}
