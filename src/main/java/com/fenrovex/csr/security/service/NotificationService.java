/*
 * Declares the notification operations the security service layer depends on. These cover sending
 * customer communications, listing unread in-app cards and marking them read, posting templated
 * system notifications, registering a device endpoint for push, and delivering one-time codes by
 * text or email. Most of the interface is a deprecated set built around the older Notification
 * model and per-channel send lists, which sits beside the card-based methods. OtpServiceImpl in
 * this package calls textOTP to deliver its verification codes.
 */
package com.fenrovex.csr.security.service;

import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.notification.service.impl.NotificationRead;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.notification.service.NotificationService.messageType;
import com.fenrovex.notification.service.NotificationService.sendMethod;

import java.util.List;

import org.joda.time.DateTime;

public interface NotificationService {
    String sendMessage(CustomerCommunication communication);

    List<InAppCardNotification> getAllUnreadCustomerCommunications(Account account);

    boolean markAsReadByCardId(Account account, String cardId);

    void postToSystemNotification(String templateId, String templatePayload) throws NotificationServiceException;

    Device RegisterPushNotification(Device device, String platformEndpointArn, PlatformType platformType);

    /**
     * OtpServiceImpl passes the account's stored encrypted phone number and the full message text,
     * and catches NotificationServiceException, so a failed send leaves no new OTP request
     * recorded.
     */
    void textOTP(String phoneNumber, String message) throws NotificationServiceException;

    void emailOTP(String to, String subject, String body) throws NotificationServiceException;

    /**
     * From here to the end every member is deprecated except the three-argument sendMessage
     * overload, which is the only send taking just an account, a template and a recipient value.
     */
    @Deprecated
    Notification sendMessage(
        Account account, String title,
        String template, List<sendMethod> sendList,
        String recipesValue,
        String recipesDisplay
    );

    /**
     * Unlike the deprecated overload below it, this one takes no messageType and returns nothing.
     */
    void sendMessage(
        Account account,
        String template,
        String recipesValue
    );

    @Deprecated
    void sendMessage(
        Account account,
        String template,
        String recipesValue,
        messageType type
    );

    @Deprecated
    Notification sendMessage(
        Account account,
        String title,
        String template,
        List<sendMethod> sendList
    );

    @Deprecated
    List<sendMethod> defaultList();

    @Deprecated
    boolean sendEmail(Notification notification, Boolean toImpliedAddress)
        throws NotificationServiceException;

    @Deprecated
    boolean sendTextMessage(Notification notification, Boolean toImpliedAddress)
        throws NotificationServiceException;

    @Deprecated
    boolean sendPushNotification(
        List<Device> deviceList,
        Notification notification,
        Boolean toImpliedAddress
    ) throws NotificationServiceException;

    @Deprecated
    void sendInvitationTextMessage(String mobilePhone, String referralCode)
        throws NotificationServiceException;

    @Deprecated
    void sendEmailInvite(String email, String firstName, String body)
        throws NotificationServiceException;

    @Deprecated
    List<sendMethod> getDefaultList();

    /**
     * The ranged and unranged forms of getAllNotifications coexist, and only the ranged one
     * declares NotificationServiceException.
     */
    @Deprecated
    List<Notification> getAllNotifications(
        Account account,
        DateTime startDateTime,
        DateTime endDateTime
    ) throws NotificationServiceException;

    @Deprecated
    List<Notification> getAllNotifications(Account account);

    @Deprecated
    List<Notification> getAllUnreadNotifications(Account account)
        throws NotificationServiceException;

    @Deprecated
    void markAsRead(Account account, NotificationRead notificationRead)
        throws NotificationServiceException;

    @Deprecated
    void updateNotification(Notification notification);

    @Deprecated
    void markAsRead(Account account, DateTime readTime)
        throws NotificationServiceException;

    @Deprecated
    void forcepush(Account account, String message)
        throws NotificationServiceException;

    @Deprecated
    void forceinapp(Account account, String message)
        throws NotificationServiceException;

    @Deprecated
    void sendMessageToAllInList(
        Account account,
        String title,
        String template,
        List<sendMethod> sendList
    );

}
