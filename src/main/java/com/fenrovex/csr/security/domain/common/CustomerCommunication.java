package com.fenrovex.csr.security.domain.common;

import com.fenrovex.domain.customercommunication.DeliveryMethod;
import com.fenrovex.domain.customercommunication.EmailNotification;
import com.fenrovex.domain.customercommunication.Priority;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Contract for a message sent to an account over one or more delivery channels.
 */
public interface CustomerCommunication {

  String getId();
  void setId(String id);
  Account getAccount();
  void setAccount(Account account);
  DateTime getCreationTimestamp();
  void setCreationTimestamp(DateTime creationTimestamp);
  EmailNotification getEmailNotification();

  /**
   * Intended delivery order.
   * @return The channels by which the message will be attempted to be delivered.
   */
  List<DeliveryMethod> getDeliveryOrder();
  /**
   * The list order is the order in which channels are tried.
   */
  void setDeliveryOrder(List<DeliveryMethod> order);

  /**
   * The method by which the message was delivered.
   */
  DeliveryMethod getActualDeliveryMethod();
  /**
   * Left unset until a delivery succeeds; compare with getDeliveryOrder for the intended channels.
   */
  void setActualDeliveryMethod(DeliveryMethod method);

  /**
   * This will be set when a notification has been delivered.
   */
  DateTime getDeliveryTimestamp();
  void setDeliveryTimestamp(DateTime timestamp);

  Priority getPriority();
  void setPriority(Priority priority);

  /**
   * Used to detect duplicates from backend systems.
   */
  String getIdempotencyKey();
  /**
   * Two communications carrying the same key are treated as one request.
   */
  void setIdempotencyKey(String key);

}
