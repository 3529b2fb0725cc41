/*
 * Contract for one message to an account. It holds a payload for each of four channels (email,
 * push, text and in-app card), the preferred order of those channels, which channel delivered it
 * and when, a priority and an idempotency key. Implementations such as AddABill fill these fields
 * in their builders and expose them through these accessors.
 */
package com.fenrovex.domain.customercommunication;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Invitation;

import java.util.List;

import org.joda.time.DateTime;

public interface CustomerCommunication {

	public String getId();
	public void setId(String messageId);
	
	public Account getAccount();
	public void setAccount(Account account);
	
	public Invitation getInvitation();
	public void setInvitation(Invitation invitation);
	
	public DateTime getCreationTimestamp();
	public void setCreationTimestamp(DateTime creationTime);
	
	public EmailNotification getEmailNotification();
	public void setEmailNotification(EmailNotification emailNotification);
	
	public PushNotification getPushNotification();
	public void setPushNotification(PushNotification pushNotification);
	
	public TextNotification getTextNotification();
	public void setTextNotification(TextNotification TextNotification);
	
	public InAppCardNotification getInAppCardNotification();
	public void setInAppCardNotification(InAppCardNotification inAppCardNotification);
	
	/**
	 * Ordered list of channels; the card types start it as a list holding only CARD.
	 */
	public List<DeliveryMethod> getDeliveryOrder();
	public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder);
	
	public DeliveryMethod getActualDeliveryMethod();
	public void setActualDeliveryMethod(DeliveryMethod deliveryMethod);
	
	public DateTime getDeliveryTimestamp();
	public void setDeliveryTimestamp(DateTime deliveryTimestamp);
	
	public Priority getPriority();
	public void setPriority(Priority priority);
	
	/**
	 * May be null in the card types, because their builders do not require it.
	 */
	public String getIdempotencyKey();
	public void setIdempotencyKey(String idempotencyKey);
}
