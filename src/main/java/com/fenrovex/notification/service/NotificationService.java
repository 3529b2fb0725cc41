/*
 * Declares the notification operations the program calls. A current group takes a
 * CustomerCommunication, reads and marks in-app cards per account, posts system messages,
 * registers devices for push and sends one-time passwords by text or email. A larger group is
 * marked @Deprecated and is built on Account, Notification and the two nested enums. Among the
 * current methods, only the system-message and OTP methods declare the checked
 * NotificationServiceException, so only their callers must handle it.
 */
package com.fenrovex.notification.service;

import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.notification.service.impl.NotificationRead;

import java.util.List;

import org.joda.time.DateTime;

public interface NotificationService {

	String sendMessage(CustomerCommunication customerCommunication);

	List<InAppCardNotification> getAllUnreadCustomerCommunications(Account account);

	/**
	 * Cards are picked out by an idempotency key string, not by a numeric id; the boolean result
	 * is whatever the implementation reports.
	 */
	boolean markAsReadByCardId(Account account,String idempotencyKey);

	void postToSystemNotification(String message, String channel) throws NotificationServiceException;

	/**
	 * Takes the device together with a push token and platform type and returns a Device, which
	 * callers receive back from the registration.
	 */
	Device RegisterPushNotification(Device device, String token, PlatformType type);

	void textOTP(String mobileNumber, String otp) throws NotificationServiceException;

	/**
	 * Takes the mobile number alongside the email address and the code.
	 */
	void emailOTP(String email, String otp, String mobileNumber) throws NotificationServiceException;
	// Enums

	/**
	 * Types of messages that NotificationService can handle
	 */
	@Deprecated
	public enum messageType {
		/**
		 * Only the deprecated sendMessage overload that takes a messageType uses these values in
		 * this interface.
		 */
		NEWDEVICE_LOGIN, NEWDEVICE_APPROVAL, INSTRUMENT_ADD, MONEYRECEIVED, HOUSEHOLD_INVITE, BILL_SPLITINVITE, BILL_SPLITREMOVALREQUEST, GAMIFICATION, INSTRUMENT_DELTA, HOUSEHOLD_DELTA, BILL_DELTA, FUNFUNDS_PUSH, FUNFUNDS_DELTA, MONEYREQUESTS, INVITATION, MARKETINGEMAIL, TEST, BYPASS
	}

	/**
	 * Different methods in which communication can be sent
	 */
	public enum sendMethod {
		/**
		 * A List of these values picks the channels in several deprecated overloads; defaultList
		 * and getDefaultList each return such a list.
		 */
		PUSH, EMAIL, TEXT, INAPP
	}

	/**
	 * The widest sendMessage overload. It takes two buttons plus two URL strings and, unlike the
	 * void overloads, returns the resulting Notification.
	 */
	@Deprecated
	Notification sendMessage(Account account, String subject, String message, List<sendMethod> sendMethods, ButtonDbObject button1, ButtonDbObject button2, String url1, String url2);

	/**
	 * Chooses delivery by a messageType value instead of an explicit list of send methods.
	 */
	@Deprecated
	void sendMessage(Account account, String subject, String message, messageType messageType);
	
	/**
	 * Same as the overload above without the two URL strings.
	 */
	@Deprecated
	Notification sendMessage(Account account, String subject, String message, List<sendMethod> sendMethods, ButtonDbObject button1, ButtonDbObject button2);

	@Deprecated
	void sendMessage(Account account, String subject, String message, List<sendMethod> sendMethods);

	/**
	 * Has the same signature and return type as getDefaultList below.
	 */
	@Deprecated
	List<sendMethod> defaultList();

	@Deprecated
	boolean sendEmail(Notification n, Boolean isinvitation) throws NotificationServiceException;

	/**
	 * The Boolean flag is passed per call and is not tied to the Notification itself.
	 */
	@Deprecated
	boolean sendTextMessage(Notification notification, Boolean symmetrickeyEncoded) throws NotificationServiceException;
	
	/**
	 * Takes the target devices as an explicit list, so the caller chooses which of an account's
	 * devices receive the push.
	 */
	@Deprecated
	boolean sendPushNotification(List<Device> d, Notification notification, Boolean encValues) throws NotificationServiceException;
	@Deprecated
	void sendInvitationTextMessage(String number, String accountName) throws NotificationServiceException;

	@Deprecated
	void sendEmailInvite(String email, String name, String inviteurlpartial) throws NotificationServiceException;

	@Deprecated
	List<sendMethod> getDefaultList();

	/**
	 * The range overload declares NotificationServiceException; the account-only overload below
	 * declares none.
	 */
	@Deprecated
	List<Notification> getAllNotifications(Account account, DateTime start, DateTime end) throws NotificationServiceException;

	@Deprecated
	List<Notification> getAllNotifications(Account account);

	@Deprecated
	List<Notification> getAllUnreadNotifications(Account account) throws NotificationServiceException;

	/**
	 * One markAsRead overload takes a NotificationRead request; the other takes a DateTime
	 * cut-off.
	 */
	@Deprecated
	void markAsRead(Account account, NotificationRead nsrr) throws NotificationServiceException;

	@Deprecated
	void updateNotification(Notification n);

	@Deprecated
	void markAsRead(Account account, DateTime dateTime) throws NotificationServiceException;

	@Deprecated
	void forcepush(Account a, String payload) throws NotificationServiceException;
	@Deprecated
	void forceinapp(Account a, String payload) throws NotificationServiceException;

	/**
	 * Takes the same arguments as the two-button sendMessage overload but returns nothing.
	 */
	@Deprecated
	public void sendMessageToAllInList(Account account, String subject, String message, List<sendMethod> sendMethods, ButtonDbObject button1, ButtonDbObject button2);
}
