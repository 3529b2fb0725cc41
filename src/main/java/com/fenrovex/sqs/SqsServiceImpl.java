/*
 * Wraps one AWS SQS client for a single game queue: the constructor resolves credentials from the
 * default provider chain and points the client at the fixed endpoint, then send, receive and
 * delete each build a request against the queue URL and pass it to that client. A caller receives
 * messages, processes them, then acknowledges each by deleting it with its receipt handle.
 */
package com.fenrovex.sqs;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;

import java.util.List;
import java.util.Map;

/**
 * SqsServiceImpl
 *
 * primarily handles sending(enqueue) messages for asynchronous processing.
 */
public class SqsServiceImpl implements SqsService {
    /**
     * Suffix appended to GameQUEUE when receiving and deleting; an empty string leaves the base
     * URL as it is.
     */
    private String qname;

    public static String GameQUEUE = 
    		"https://sqs.us-west-2.amazonaws.com/123456789012/Gamification_Queue";
    public static String SQS_ENDPOINT = "http://sqs.us-west-2.amazonaws.com";
    
    private AmazonSQSClient sqs;

    public SqsServiceImpl(String qname) {
        // Credentials are fetched once here, so construction fails when the default chain finds
        // none.
        AWSCredentialsProvider credentialProvider = new DefaultAWSCredentialsProviderChain();
         sqs = new AmazonSQSClient(credentialProvider.getCredentials());
        sqs.setEndpoint(SQS_ENDPOINT);

        if (qname != null) {
            this.qname = qname;
        } else {
            qname += "";
        }
    }

    @Override
    public List<Message> receiveGameMessage() {
    	ReceiveMessageRequest rmr = new ReceiveMessageRequest(GameQUEUE
				+ qname);
		// SQS returns at most 10 messages per call and may return fewer, so the list can be empty.
		rmr.setMaxNumberOfMessages(10);

		ReceiveMessageResult msgresult = sqs.receiveMessage(rmr);

		List<Message> messages = msgresult.getMessages();

		return messages;
    }

    @Override
    public void ackGameMessage(Message message) {
		// Needs the receipt handle of a message returned by receiveGameMessage; deleting it stops
		// the queue from delivering that message again.
		DeleteMessageRequest dmr = new DeleteMessageRequest(GameQUEUE
				+ qname, message.getReceiptHandle());

		sqs.deleteMessage(dmr);
    }
    
    @Override
    public SendMessageResult sendGameMessage(String payload) {
    	SendMessageRequest smr = new SendMessageRequest(GameQUEUE, payload);
		return sqs.sendMessage(smr);
    }
    
    
    /**
     * Prints each queue attribute as an indented key:value line on standard output.
     */
    public boolean hasStuff() {
	    GetQueueAttributesResult qar = sqs.getQueueAttributes(new GetQueueAttributesRequest(GameQUEUE));
	    Map<String, String> results = qar.getAttributes();
	    System.out.println("attributes:");
	    for(String s : results.keySet()) {
	    	System.out.println (String.format("\t%s:%s",s,results.get(s)));
	    }
	    
	    return false;
    }



	/**
	 * Sleeps in one-second steps while printing progress; for l = 2500, i takes 0, 1000 and 2000,
	 * so it sleeps three times, about 3 seconds.
	 */
	public static void testsleep(final long l) {
		try {
			for (long i = 0; i < l; i+=1000) {
				System.out.println(String.format("sleeping %d/%d",i,l));
				Thread.sleep(1000);
			}
			
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
