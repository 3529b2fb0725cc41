/*
 * Delivers account notifications by push, email, text message or in-app record, and stores what
 * was sent through a notification DAO. Notification-based sendMessage calls build a Notification
 * and pass it to route, which tries the caller's methods in order until one reports success.
 * CustomerCommunication-based sendMessage saves the communication and passes it to waterfall,
 * which tries its delivery order and then saves the outcome. Push goes to device ARNs through the
 * Android and Apple SNS helpers, email through the SES client in US_WEST_2, text through
 * TwilioService, and in-app only persists. Many public methods call init first; once the six-hour
 * window since lastinit has passed, init rebuilds every DAO and client held in the shared fields.
 */
package com.fenrovex.notification.service.impl;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.simpleemail.model.Body;
import com.amazonaws.services.simpleemail.model.Content;
import com.amazonaws.services.simpleemail.model.Destination;
import com.amazonaws.services.simpleemail.model.Message;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.NotificationSettingsDao;
import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.NotificationSettings;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.DeliveryMethod;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.domain.customercommunication.PushNotification;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.notifiction.utils.AndroidSnsPushService;
import com.fenrovex.notifiction.utils.AppleSnsPush;
import com.fenrovex.notifiction.utils.AppleSnsPushService;
import com.fenrovex.notifiction.utils.TwilioService;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.twilio.sdk.TwilioRestException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Failures inside sends are mostly printed, emailed to engineers through ExceptionEmailer or
 * posted to the system SNS topic, and are often not thrown back to the caller.
 */
public class NotificationServiceImpl implements NotificationService {

    /**
     * Supplies the per-account NotificationSettings whose disable flags route and waterfall check
     * before push, email and text.
     */
    private NotificationSettingsDao nsd;
    private AccountDao accountDao;
    /**
     * Writes Notification records through persist, stores CustomerCommunications, and backs the
     * read and mark-as-read queries.
     */
    private NotificationDao notificationDao;
    /**
     * Sends push messages to Google devices and creates endpoint ARNs for Google tokens.
     */
    private AndroidSnsPushService snsClientDroid;
    /**
     * Sends push messages to Apple devices and registers Apple tokens to get their ARNs.
     */
    private AppleSnsPush snsClientApple;
    /**
     * Region is not set at construction; each email method sets US_WEST_2 on it just before
     * sending.
     */
    private AmazonSimpleEmailServiceClient sesClient;
    private TwilioService ts;
    /**
     * Only createTopicPS uses this field; postToSystemNotification builds and shuts down its own
     * client instead.
     */
    private AmazonSNSClient snsClient;
    /**
     * Epoch millis of the last rebuild in init. Neither constructor sets it, so it starts at 0 and
     * the first init call rebuilds everything, replacing any injected dependencies with new
     * default instances.
     */
    private long lastinit;

    /**
     * Rebuild window for init: 1000 * 60 * 60 * 6 = 21,600,000 ms, or six hours.
     */
    private static final long timeout = 1000 * 60 * 60 * 6;

    /**
     * The logger is keyed to the NotificationService interface class, not to this implementation
     * class.
     */
    private static final Logger log = LoggerFactory
            .getLogger(NotificationService.class);

    /**
     * The topic that postToSystemNotification publishes operational alerts to, in the US_EAST_1
     * region.
     */
    public static final String systemnotification_arn = "arn:aws:sns:us-east-1:123456789012:systemnotification";
    public static final String Prodeng_arn = "arn:aws:sns:us-west-2:123456789012:dotcom_engineering_production_notifications";
    public static final String Deveng_arn = "arn:aws:sns:us-west-2:123456789012:dotcom_engineering_dev_notifications";
    public static final String Sandeng_arn = "arn:aws:sns:us-west-2:123456789012:dotcom_engineering_sandbox_notifications";


    /**
     * Guice injection constructor. A null Android or Apple push helper is replaced with a new
     * default instance. The SES and SNS clients are always built here with the default credentials
     * chain and no region.
     */
    @Inject
    public NotificationServiceImpl(NotificationSettingsDao nsd, AccountDao accountDao, NotificationDao notificationDao, TwilioService ts,
            AndroidSnsPushService snsdroidClient,
            AppleSnsPush snsClientApple, Environment env) throws NotificationServiceException {

        this.nsd = nsd;
        this.accountDao = accountDao;
        this.notificationDao = notificationDao;

        if (snsdroidClient != null) {
            snsClientDroid = snsdroidClient;
        } else {
            snsClientDroid = new AndroidSnsPushService();
        }
        if (snsClientApple != null) {
            this.snsClientApple = snsClientApple;
        } else {
            this.snsClientApple = new AppleSnsPushService();
        }
        this.ts = ts;

        sesClient = new AmazonSimpleEmailServiceClient(
                new DefaultAWSCredentialsProviderChain());
        snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());

    }

    /**
     * Builds every dependency directly. The annotation suppresses deprecation warnings from the
     * constructors it calls.
     */
    @SuppressWarnings("deprecation")
    public NotificationServiceImpl() throws NotificationServiceException {

        this.nsd = new NotificationSettingsDao();
        accountDao = new AccountDao();
        notificationDao = new NotificationDao();
        snsClientApple = new AppleSnsPushService();
        snsClientDroid = new AndroidSnsPushService();
        sesClient = new AmazonSimpleEmailServiceClient(
                new DefaultAWSCredentialsProviderChain());
        ts = new TwilioService();
        snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());


    }

    /**
     * Returns at once while the window is still fresh. Otherwise it swaps in new DAOs, push
     * helpers, SES, Twilio and SNS clients, and only then stamps lastinit. If any constructor
     * throws, lastinit keeps its old value and the next call tries again.
     */
    @SuppressWarnings("deprecation")
    private void init() {

        if (!expired()) {
            return;
        }
        this.nsd = new NotificationSettingsDao();
        accountDao = new AccountDao();
        notificationDao = new NotificationDao();
        snsClientApple = new AppleSnsPushService();
        snsClientDroid = new AndroidSnsPushService();
        sesClient = new AmazonSimpleEmailServiceClient(
                new DefaultAWSCredentialsProviderChain());
        ts = new TwilioService();
        snsClient = new AmazonSNSClient(
                new DefaultAWSCredentialsProviderChain());

        lastinit = DateTimeUtil.nowEST().getMillis();
    }

    /**
     * True only when the current millis strictly exceed lastinit + timeout. With lastinit = 0, any
     * real clock value is larger, so the result is true. With lastinit = T, the result stays false
     * up to T + 21,600,000 and turns true from the next millisecond on. Joda's getMillis is epoch
     * time, so the EST zone does not change this comparison.
     */
    private boolean expired() {
        Long currenttime = DateTimeUtil.nowEST().getMillis();
        if (currenttime > lastinit + timeout) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Passes the literal "default/null" as both logo and image to the full overload, which builds
     * and routes the notification.
     */
    @Override
    public Notification sendMessage(Account account, String subject, String message,
            List<sendMethod> sendpreferences, ButtonDbObject button1, ButtonDbObject button2) {
        return sendMessage(account, subject, message, sendpreferences, button1, button2, "default/null", "default/null");
    }

    /**
     * Buttonless variant that ignores the Notification that the full overload returns.
     */
    @Override
    public void sendMessage(Account account, String subject, String message,
            List<sendMethod> sendpreferences) {

        sendMessage(account, subject, message, sendpreferences, null, null);
    }

    /**
     * Routes by message type. Most types go to route with the full default method list. The active
     * approved device, if any, becomes the destination. A NotificationServiceException from any
     * branch is only printed. Other runtime exceptions, such as from a null account, reach the
     * caller.
     */
    @Override
    public void sendMessage(Account account, String subject, String message, messageType type) {

        List<sendMethod> mymethods = getDefaultList();
        init();

        Notification notification = new Notification(account, subject, message, type, null, null, null, null, null);

        try {
            NotificationSettings notificationSettings = nsd.readNotificationSettings(account.getId());
            List<Device> devices = accountDao.readApprovedDevices(account);
            // getActiveDevice may give null; the destination then stays unset and sending still
            // goes ahead.
            Device device = Device.getActiveDevice(devices);
            if (device != null) {
                notification.setDestination(device.getId());
            }
            // A return and a break have the same effect in these cases, because no code follows
            // the switch inside the try.
            switch (type) {
                case NEWDEVICE_LOGIN :
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case NEWDEVICE_APPROVAL :
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case INSTRUMENT_ADD :
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case MONEYRECEIVED :
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case HOUSEHOLD_INVITE :
                    route(devices, notification, notificationSettings, mymethods);
                    return;
                case BILL_SPLITINVITE :
                    route(devices, notification, notificationSettings, mymethods);
                    return;
                // This type skips notification settings completely: it tries a text message first
                // and falls back to email only on a Twilio error.
                case BILL_SPLITREMOVALREQUEST :
                    textoremail(device, notification);
                    return;
                // Push-only types ignore the push-disable setting and do not fall back to other
                // channels. sendPushNotification persists the message as PUSH even when no device
                // has an ARN.
                case GAMIFICATION :
                    notification.setPreferredmethod(Notification.Transport.PUSH);
                    sendPushNotification(devices, notification, false);
                    break;
                case INSTRUMENT_DELTA:
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case HOUSEHOLD_DELTA:
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case BILL_DELTA:
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case FUNFUNDS_PUSH:
                    notification.setPreferredmethod(Notification.Transport.PUSH);
                    sendPushNotification(devices, notification, false);
                    break;
                case FUNFUNDS_DELTA:
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case MONEYREQUESTS:
                    route(devices, notification, notificationSettings, mymethods);
                    break;
                case MARKETINGEMAIL:
                    // For MARKETINGEMAIL, a null or empty account email address makes the method
                    // return before any send. Only an account with an address reaches
                    // sendEmail.
                    if(notification.getAccount().getEmailAddress() == null ||
                       notification.getAccount().getEmailAddress().isEmpty()){
                        return;
                    }
                    // Email is sent without checking the email-disable setting and is persisted as
                    // EMAIL. A false result from sendEmail is ignored.
                    notification.setPreferredmethod(Notification.Transport.EMAIL);
                    sendEmail(notification, false);
                    break;
                // Invitations must go through sendInvitationTextMessage or sendEmailInvite. This
                // throw is caught and printed below, so the caller sees nothing.
                case INVITATION:
                    throw new NotificationServiceException("cant invite though standard sendmessage");
                // Any type not listed above, such as TEST or BYPASS, ends here and is only
                // printed.
                default:
                    throw new NotificationServiceException("coun't find message case");
            }
        } catch (NotificationServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new mutable list on each call. Its order PUSH, EMAIL, TEXT, INAPP is the order in
     * which route tries the methods.
     */
    @Override
    public List<sendMethod> getDefaultList() {
        List<sendMethod> defaults = new ArrayList<>(4);
        defaults.add(sendMethod.PUSH);
        defaults.add(sendMethod.EMAIL);
        defaults.add(sendMethod.TEXT);
        defaults.add(sendMethod.INAPP);
        return defaults;
    }

    /**
     * The number is passed to Twilio exactly as getEncryptedPhoneNumber returns it. A success is
     * persisted as TEXT. A TwilioRestException falls back to sendEmail with persistence, and a
     * false email result is not reported. A missing primary phone number throws before any send.
     */
    private void textoremail(Device device, Notification notification) throws NotificationServiceException {

        String phonenumber = notification.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
        try {
            try {
                notification.setPreferredmethod(Notification.Transport.TEXT);
                ts.sendTextMessage(phonenumber, notification.getMessage());
                notification.setActualmethod(Notification.Transport.TEXT);
                persist(notification, Notification.Transport.TEXT);
            } catch (TwilioRestException ex) {
                sendEmail(notification, false);
            }
        } finally {
        }
    }

    /**
     * Pops methods from the front of a copy of sendvia until one returns true. A disabled channel
     * is skipped without changing sent. A NotificationServiceException from push, email or text is
     * logged and the next method is tried. When the list runs out unsent, the notification is
     * persisted as INAPP as a last resort. For example, with [EMAIL, TEXT], email disabled and
     * text returning false, the list empties and the in-app record ends the loop.
     */
    private void route(List<Device> devices, Notification notification, NotificationSettings notificationSettings,
                       List<sendMethod> sendvia) throws NotificationServiceException {

        boolean sent = false;
        // The copy is consumed by remove(0), so the caller's list, often the shared default list,
        // is left unchanged.
        List<sendMethod> myList = new ArrayList<>(sendvia.size());

        for (sendMethod sm : sendvia) {
            myList.add(sm);
        }


        while (!sent) {

            // Also covers an empty sendvia: the notification is stored in-app straight away
            // without trying any channel.
            if (myList.isEmpty()) {
                sent = sendInappNotification(notification);
                if (!sent) {
                    throw new NotificationServiceException("exhausted list of methods to send, but i did send a inapp with your payload");
                }
                // continue re-checks the while condition, and a true in-app result ends the loop.
                continue;
            }

            sendMethod touse = myList.get(0);
            // A duplicate entry in sendvia is attempted once for each time it appears.
            myList.remove(0);

            if (touse == NotificationService.sendMethod.PUSH) {
                try {
                    if (!notificationSettings.getDisableAllPushNotifications()) {
                        log.info("sending via push:" + notification.toString());
                        // sendPushNotification returns true whenever the calls inside its try
                        // raise no IOException, even if no device had an ARN. So a PUSH entry that
                        // is not disabled usually ends routing.
                        sent = sendPushNotification(devices, notification, false);
                    }
                    continue;
                } catch (NotificationServiceException e) {
                    e.printStackTrace();
                    if (!sent) {
                        log.info("push failed for" + notification.toString());
                    }
                    continue;
                }

            } else if (touse == NotificationService.sendMethod.EMAIL) {
                try {
                    if (!notificationSettings.getDisableAllEmailNotifications()) {
                        log.info("sending via email:" + notification.toString());
                        // sendEmail catches every exception itself and returns false, so email
                        // failures usually move on through the false result rather than through
                        // this catch.
                        sent = sendEmail(notification, false);
                    }
                    continue;
                } catch (NotificationServiceException e) {
                    e.printStackTrace();
                    if (!sent) {
                        log.info("email failed for" + notification.toString());
                    }
                    continue;
                }
            } else if (touse == NotificationService.sendMethod.TEXT) {
                try {
                    if (!notificationSettings.getDisableAllTextNotifications()) {
                        log.info("sending via text:" + notification.toString());
                        // A null primary phone number makes sendTextMessage throw, which is logged
                        // here before the next method is tried.
                        sent = sendTextMessage(notification, false);
                    }
                    continue;
                } catch (NotificationServiceException e) {
                    e.printStackTrace();
                    if (!sent) {
                        log.info("text failed for" + notification.toString());
                    }
                    continue;
                }


            } else if (touse == NotificationService.sendMethod.INAPP) {
                try {
                    log.info("sending via inapp:" + notification.toString());
                    sent = sendInappNotification(notification);
                } catch (NotificationServiceException e) {
                    e.printStackTrace();
                    if (!sent) {
                        log.info("inapp failed for" + notification.toString());
                    }
                    throw new NotificationServiceException("failed to inapp push" + notification.toString());
                }
            }
        }


    }

    /**
     * Sends to the account's primary email address as returned by getEncryptedEmailAddress. In
     * LOCAL the SES call is skipped, but the method still persists and returns true. inAppByPass
     * true skips persistence. Every exception, including one from persist after a successful send,
     * is printed and turned into false.
     */
    @Override
    public boolean sendEmail(Notification n, Boolean inAppByPass) throws NotificationServiceException {
        try {
            init();
            Destination destination = new Destination().withToAddresses(
                    n.getAccount().getPrimaryEmailAddress().getEncryptedEmailAddress());

            Content subjectContent = new Content().withData(n.getSubject());
            Content bodyContent = new Content().withData(n.getMessage());
            Body body = new Body().withText(bodyContent);
            Message msg = new Message().withSubject(subjectContent).withBody(body);
            SendEmailRequest request =
                    new SendEmailRequest().withSource("notifications@mailer.example")
                            .withDestination(destination).withMessage(msg);

            // The shared client's region is set on every call, so the region depends on the last
            // setter: createTopicPS uses US_EAST_1 on the separate SNS client, not on this one.
            Region region = Region.getRegion(Regions.US_WEST_2);
            sesClient.setRegion(region);

            if (!EnvironmentHelper.getEnvironment().equals(Environment.LOCAL)) {
                sesClient.sendEmail(request);
            }
            if (!inAppByPass) {
                persist(n, Notification.Transport.EMAIL);
            }

            return true;
        } catch (Exception ses) {
            ses.printStackTrace();
            return false;
        }

    }

    /**
     * Email for a CustomerCommunication. It does not write a Notification record; waterfall saves
     * the communication afterwards. Every exception becomes false.
     */
    private boolean sendEmail(CustomerCommunication cc) throws NotificationServiceException {
        try {
            init();

            // setup recipient
            String toEmailAddress = cc.getEmailNotification().getToEmailAddress();
            // An explicit to-address wins. If it is null or empty, the account's primary email is
            // used when present; otherwise the blank value is kept.
            if (Strings.isNullOrEmpty(toEmailAddress) && cc.getAccount().getPrimaryEmailAddress() != null) {
                toEmailAddress = cc.getAccount().getPrimaryEmailAddress().getEncryptedEmailAddress();
            }
            // Writes the chosen address back so the later updateCustomerCommunication records who
            // was emailed.
            cc.getEmailNotification().setToEmailAddress(toEmailAddress);
            Destination destination = new Destination().withToAddresses(toEmailAddress);

            // setup content
            Content subjectContent = new Content().withData(cc.getEmailNotification().getSubject());
            Content bodyContent = new Content().withData(cc.getEmailNotification().getBody());

            // compose body
            Body body = new Body().withText(bodyContent);
            Message msg = new Message().withSubject(subjectContent).withBody(body);

            // send request
            SendEmailRequest request =
                    new SendEmailRequest().withSource("notifications@mailer.example")
                            .withDestination(destination).withMessage(msg);

            Region region = Region.getRegion(Regions.US_WEST_2);
            sesClient.setRegion(region);

            if (!EnvironmentHelper.getEnvironment().equals(Environment.LOCAL)) {
                sesClient.sendEmail(request);
            }

            return true;
        } catch (Exception ses) {
            ses.printStackTrace();
            return false;
        }

    }

    /**
     * Text for a Notification. A null number throws before the try. Numbers containing "$" are
     * never sent: LOCAL persists and reports success, PROD posts an alert and returns false, and
     * any other environment only logs. A TwilioRestException is printed and gives false. Other
     * exceptions, including one from postToSystemNotification, reach the caller.
     */
    @Override
    public boolean sendTextMessage(Notification n, Boolean inAppByPass) throws NotificationServiceException {

        init();
        PhoneNumber phoneNumber = n.getAccount().getPrimaryPhoneNumber();
        if (phoneNumber.getEncryptedPhoneNumber() == null) {
            throw new NotificationServiceException("phonenumber is not verified");
        }

        try {
            String decryptedPhoneNumber = n.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
            if (decryptedPhoneNumber.contains("$")) {
                log.info("bypassing send because number contains $");
                if (EnvironmentHelper.getEnvironment() == Environment.LOCAL) {
                    log.info("LOCAL bypassing but persisting send because number contains $");
                    // This LOCAL path persists even when inAppByPass is true, unlike the normal
                    // send path below.
                    persist(n, Notification.Transport.TEXT);
                    return true;
                } else if (EnvironmentHelper.getEnvironment() == Environment.PROD) {
                    this.postToSystemNotification(
                            String.format("received invalid pn in prod, with dollarsign for %s", phoneNumber),
                            String.format("notificatoin:%s/n", n.toString()));
                    return false;

                } else {
                    log.info("received phoneumber with $ in environment:" + EnvironmentHelper.getEnvironment());
                    return false;
                }
            }

            ts.sendTextMessage(decryptedPhoneNumber, n.getMessage());
            if (!inAppByPass) {
                persist(n, Notification.Transport.TEXT);
            }
            return true;

        } catch (TwilioRestException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Text for a CustomerCommunication. It needs a non-null number whose getVerified flag is true;
     * otherwise it throws. A "$" number in LOCAL returns true without sending anything. The number
     * actually used is recorded on the text notification only after Twilio accepts it.
     */
    private boolean sendTextMessage(CustomerCommunication cc,List<Device> devices, Boolean inAppByPass) throws NotificationServiceException {

        init();
        PhoneNumber phoneNumber = cc.getAccount().getPrimaryPhoneNumber();
        if(phoneNumber.getEncryptedPhoneNumber() != null && phoneNumber.getVerified()){
            try {
                String decryptedPhoneNumber = cc.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
                if (decryptedPhoneNumber.contains("$")) {
                    log.info("bypassing send because number contains $");
                    if (EnvironmentHelper.getEnvironment() == Environment.LOCAL) {
                        log.info("LOCAL bypassing but persisting send because number contains $");
                        return true;
                    } else if (EnvironmentHelper.getEnvironment() == Environment.PROD) {
                        this.postToSystemNotification(
                                String.format("received invalid pn in prod, with dollarsign for %s", phoneNumber),
                                String.format("notificatoin:%s/n", cc.toString()));
                        return false;
                    } else {
                        log.info(String.format("received phoneumber %s", decryptedPhoneNumber));
                        return false;
                    }
                }
                ts.sendTextMessage(decryptedPhoneNumber, cc.getTextNotification().getTextMessageBody());
                cc.getTextNotification().setToPhoneNumber(decryptedPhoneNumber);
                return true;


            } catch (Exception ee) {
                ee.printStackTrace();
                String system_subject = "push notification failure";
                StringBuilder sb = new StringBuilder();
                for (Device d : devices) {
                    sb.append(d.getId());
                    sb.append(",");
                }
                throw new NotificationServiceException(system_subject);
            }

        } else {
            throw new NotificationServiceException("phonenumber is not verified");
        }

    }

    /**
     * Sends only to devices that logged in within the last week and have an ARN. success becomes
     * true for any such device, whatever its platform. The push notification keeps the ARN of the
     * last matching device. An empty list, or a list with no recent devices with an ARN, gives
     * false.
     */
    public boolean sendPushNotification(List<Device> devices, CustomerCommunication cc) throws NotificationServiceException {

        try {
            PushNotification n = cc.getPushNotification();
            boolean success = false;
            init();

            for (Device device : devices) {
                // A device with a null login timestamp makes LessThan1Week throw on unboxing,
                // which lands in the catch below.
                if (LessThan1Week(device.getLastLoginTimestamp())) {
                    String arn = device.getArn();
                    if (arn != null) {
                        if (device.getPlatformType().equals(PlatformType.GOOGLE)) {
                            snsClientDroid.sendToGoogle(n.getMessage(), arn);
                        }
                        if (device.getPlatformType().equals(PlatformType.APPLE)) {
                            snsClientApple.sendToApple(n.getMessage(), arn);
                        }
                        cc.getPushNotification().setArn(arn);
                        success = true;

                    }
                }

            }


            return success;
        } catch (Exception ee) {
            ee.printStackTrace();
            String system_subject = "push notification failure";
            String deviceString ="";
            for (Device d : devices) {
                deviceString = deviceString+ String.format("%s ", d);
            }
            String system_body = String.format("Push Failed, attempting to that had arn but failed:\naid:%s\nmessage:%s\n" +
                                                       "device:%s\ntype:%s", cc.getAccount().getId(),
                    cc.getPushNotification().getMessage(), deviceString, cc.getPushNotification().getTitle());
            this.postToSystemNotification(system_subject, system_body);

            return false;
        }

    }

    /**
     * 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week. The result is true when the timestamp is
     * at or after now minus a week. For example, with now = 1,000,000,000 and a timestamp of
     * 395,200,000 the result is true, and one millisecond earlier it is false.
     */
    private boolean LessThan1Week(Long lastLoginTimestamp) {
        Long currenttime = DateTimeUtil.nowEST().getMillis();
        if (DateTimeUtil.nowEST().getMillis() - 604800000 > lastLoginTimestamp) {
            return false;
        }
        return true;
    }

    /**
     * Records the transport actually used and creates a new record on each call. PUSH, TEXT and
     * EMAIL are marked unread. INAPP keeps whatever hasRead value the Notification already had.
     */
    private void persist(Notification n, Notification.Transport push) {
        n.setActualmethod(push);
        if (push == Notification.Transport.PUSH) {
            n.setHasRead(false);
        }
        if (push == Notification.Transport.TEXT) {
            n.setHasRead(false);
        }
        if (push == Notification.Transport.EMAIL) {
            n.setHasRead(false);
        }
        notificationDao.create(n);

    }

    /**
     * Creates an SNS topic named by joining accountid and identifier in US_EAST_1, and subscribes
     * the email address with the "email" protocol. SNS delivers to that address only after the
     * recipient confirms by email. Progress is printed to standard output.
     */
    public CreateTopicResult createTopicPS(String accountid, String identifier, String email) {
        init();
        System.out.println(accountid + identifier);
        snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
        // Create a topic
        CreateTopicRequest createTopicRequest = new CreateTopicRequest(accountid + identifier);
        CreateTopicResult createTopicResult = snsClient.createTopic(createTopicRequest);
        //print TopicArn
        System.out.println(createTopicResult);
        //get request id for CreateTopicRequest from SNS metadata
        System.out.println("CreateTopicRequest - " + snsClient.getCachedResponseMetadata(createTopicRequest));
        System.out.println(createTopicResult.getTopicArn());
        //create a new SubscribeRequest with the topic arn
        SubscribeRequest subRequest = new SubscribeRequest(createTopicResult.getTopicArn(), "email", email);

        snsClient.subscribe(subRequest);
        //get request id for SubscribeRequest from SNS metadata
        System.out.println("SubscribeRequest - " + snsClient.getCachedResponseMetadata(subRequest));
        System.out.println("Check your email and confirm subscription.");

        // This shuts down the shared client and builds a fresh one in its place for later
        // callers.
        snsClient.shutdown();
        // The replacement client has no region set; the next call here sets US_EAST_1 again before
        // use.
        snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
        return createTopicResult;
    }

    /**
     * Builds a new notification with the subject "no subject" and no buttons, and stores it
     * in-app. It always returns true.
     */
    private boolean sendInappNotification(Account account, String message, messageType type) throws NotificationServiceException {
        Notification n = new Notification(account, "no subject", message, type, null, null, null, null, null);
        persist(n, Notification.Transport.INAPP);
        return true;
    }

    /**
     * Stores the given notification in-app. It always returns true, which is why route's final
     * fallback ends its loop.
     */
    private boolean sendInappNotification(Notification notification) throws NotificationServiceException {
        persist(notification, Notification.Transport.INAPP);
        return true;
    }

    /**
     * Publishes an operational alert to the system topic. In LOCAL nothing is published: the
     * subject and message are logged as two error lines that share one random UUID, so they can be
     * matched up.
     */
    @Override
    public void postToSystemNotification(String subject, String message) throws NotificationServiceException {
        init();
        if (EnvironmentHelper.getEnvironment().equals(Environment.LOCAL)) {
            UUID uuid = UUID.randomUUID();
            log.error(String.format("message %s subject %s:", uuid.toString(), subject));
            log.error(String.format("message %s message %s:", uuid.toString(), message));
            return;
        }

        AmazonSNSClient snsClient = null;

        try {

            // A new client is built for each alert and always shut down in the finally block, so
            // the shared snsClient and its region are left alone.
            snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
            snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));

            Environment e = EnvironmentHelper.getEnvironment();
            if (e == Environment.DEV) {
            } else if (e == Environment.PROD) {
            } else if (e == Environment.SANDBOX) {
            } else {
            }

            PublishRequest publishRequest = new PublishRequest(systemnotification_arn, message);

            publishRequest.setSubject(subject);
            if (Environment.LOCAL.equals(e)) {

            } else {
                PublishResult publishResult = snsClient.publish(publishRequest);
                // A null publish result becomes a NotificationServiceException. SDK exceptions
                // from publish reach the caller after the finally block has run.
                if (publishResult == null) {
                    throw new NotificationServiceException(
                            "couldn't post to SNS_Systemnotification\t" + message);
                }
            }


        } finally {
            if (snsClient != null) {
                snsClient.shutdown();
            }
        }
    }

    /**
     * Raw SES send with no init call and no persistence; callers that need fresh clients call init
     * first. LOCAL skips the send. Any failure is emailed to engineers with the recipient, subject
     * and body, then rethrown wrapped.
     */
    private void sendEmail(String email, String subject, String message) throws NotificationServiceException {

        try {
            Destination destination = new Destination().withToAddresses(email);

            Content subjectContent = new Content().withData(subject);
            Content bodyContent = new Content().withData(message);
            Body body = new Body().withText(bodyContent);
            Message msg = new Message().withSubject(subjectContent).withBody(body);
            SendEmailRequest request =
                    new SendEmailRequest().withSource("notifications@mailer.example")
                            .withDestination(destination).withMessage(msg);

            Region region = Region.getRegion(Regions.US_WEST_2);

            sesClient.setRegion(region);
            if (!EnvironmentHelper.getEnvironment().equals(Environment.LOCAL)) {
                sesClient.sendEmail(request);
            }
        } catch (Exception e) {
            ExceptionEmailer.sendExceptionToEngineer(e, String.format("to:%s\nsubject:%s\nmessage:%s", email, subject, message));
            throw new NotificationServiceException(e);
        }


    }

    /**
     * Registers a device token for push. A notice email carrying the device id, token and platform
     * goes out first, and its failure is only printed. The Apple or Google helper turns the key
     * into an endpoint ARN, which is stored on the device along with the platform. pt must be
     * non-null because its toString is used in the message.
     */
    @Override
    public Device RegisterPushNotification(Device d, String key, PlatformType pt) {

        init();
        String subject = "RegisterRushNotification" + "\t" + EnvironmentHelper.getEnvironment();
        String message;
        message = String.format("devicedencriptedid:%s\ntoken:%s\nplatformtype:%s", d.getEncryptedDeviceUuid(), key, pt.toString());
        try {
            sendEmail("notifications@mailer.example", subject, message);
        } catch (NotificationServiceException e) {
            e.printStackTrace();
        }

        if (pt == PlatformType.APPLE) {
            String arn = snsClientApple.registerDevice(key);
            d.setArn(arn);
        }
        if (pt == PlatformType.GOOGLE) {
            String arn = snsClientDroid.createandroidpush(key);
            d.setArn(arn);
        }

        d.setPlatformType(pt);

        // A failed device update is emailed to engineers, and the device is still returned with
        // its new ARN.
        try {
            accountDao.updateDevice(d);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionEmailer.sendExceptionToEngineer(e, String.format("count register device\n\tdeviceid:%s\n\ttoken:%s\n\tplatform%s", d.getId(), key, pt.toString()));
        }

        return d;
    }

    /**
     * A Twilio failure is reported to engineers and rethrown as a NotificationServiceException
     * with no cause or message. Runtime exceptions reach the caller.
     */
    @Override
    public void sendInvitationTextMessage(String phone, String msg) throws NotificationServiceException {
        try {
            init();
            ts.sendTextMessage(phone, msg);
        } catch (TwilioRestException e) {
            ExceptionEmailer.sendExceptionToEngineer(e, String.format(" couldnt invite via text ph#: %s with payload %s", phone, msg));
            throw new NotificationServiceException();
        }
    }

    /**
     * Never throws in practice: every failure is caught. The fallbacks go from an engineer
     * exception email to a text to a hard-coded number, and finally to log lines. The inner log
     * lines print the message of the original exception, e.
     */
    @Override
    public void sendEmailInvite(String email, String string, String msg) throws NotificationServiceException {
        try {
            init();
            sendEmail(email, string, msg);
        } catch (Exception e) {
            log.error("Could not send email invitation. " + e.getMessage());
            try {
                String message = "Could not send an email Invitation to " + email + " for invitation content " + msg;
                ExceptionEmailer.sendExceptionToEngineer(e, message);
            } catch (Exception e2) {
                log.error("Could not send system alert email. " + e.getMessage());
                try {
                    ts.sendTextMessage("5550100199", "Unable to send email invitation to: " + email);
                } catch (Exception e3) {
                    log.error("At this point, we can't email and we cant text. :/ ");
                    log.error(e.getMessage());
                }
            }
        }

    }

    /**
     * Passthrough to the DAO for the account's notifications between start and end.
     */
    @Override
    public List<Notification> getAllNotifications(Account account, DateTime start, DateTime end) {
        return notificationDao.getAllNotification(account, start, end);
    }

    @Override
    public List<Notification> getAllUnreadNotifications(Account account) {
        return notificationDao.getAllUnreadNotification(account);
    }

    /**
     * Unread in-app cards come straight from the DAO.
     */
    @Override
    public List<InAppCardNotification> getAllUnreadCustomerCommunications(Account account) {
        List<InAppCardNotification> ccdbs = notificationDao.getAllUnreadCustomerCommunications(account);
        return ccdbs;
    }


    /**
     * Each id string is parsed with UUID.fromString, which throws IllegalArgumentException on a
     * malformed value. Any ids earlier in the list stay marked as read.
     */
    @Override
    public void markAsRead(Account account, NotificationRead nr) {
        for (String s : nr.getUuids()) {
            notificationDao.markNotificationsRead(account, UUID.fromString(s));
        }
    }

    /**
     * Marks every notification for the account before the given time as read, in one DAO call.
     */
    @Override
    public void markAsRead(Account account, DateTime dateTime) {
        notificationDao.markNotificationsReadBefore(account, dateTime);
    }

    /**
     * Calls Twilio without init and without persistence. A Twilio error is wrapped with its cause.
     */
    @Override
    public void textOTP(String phonenumber, String passwordMessage) throws NotificationServiceException {

        try {
            ts.sendTextMessage(phonenumber, passwordMessage);
        } catch (TwilioRestException e) {
            throw new NotificationServiceException(e);
        }


    }

    /**
     * Same fallback chain as sendEmailInvite, except that the second step emails the literal
     * recipient "system_notifications" through the raw SES path. All failures are swallowed and
     * logged.
     */
    @Override
    public void emailOTP(String email, String subject, String passwordMessage) throws NotificationServiceException {
        try {
            init();
            sendEmail(email, subject, passwordMessage);
        } catch (Exception e) {
            log.error("Could not send email OTP. " + e.getMessage());
            try {
                sendEmail("system_notifications", "Unable to Send OTP to User", "Could not send an email to " + email + " for OTP.");
            } catch (Exception e2) {
                log.error("Could not send system alert email. " + e.getMessage());
                try {
                    ts.sendTextMessage("5550100199", "Unable to send email OTP to: " + email);
                } catch (Exception e3) {
                    log.error("At this point, we can't email and we cant text. :/ ");
                    log.error(e.getMessage());
                }
            }
        }


    }

    /**
     * Builds one TEST notification per approved device, but each one is pushed to the whole device
     * list. So with 2 devices every device gets 2 pushes and 2 PUSH records are written. Push
     * settings and device recency are not checked.
     */
    @Override
    public void forcepush(Account account, String message) throws NotificationServiceException {
        init();
        List<Device> devices = accountDao.readApprovedDevices(account);
        for (Device device : devices) {
            Notification notification = new Notification(account,// account
                                                         "test",// subject
                                                         message,// message
                                                         messageType.TEST,// messageType
                                                         null,//button1
                                                         null,//button2
                                                         null,
                                                         null,
                                                         null);
            notification.setDestination(device.getId());
            sendPushNotification(devices, notification, false);
        }

    }

    /**
     * The record that is persisted is a separate one made by sendInappNotification from the
     * account and message. It has the subject "no subject" and carries neither the test buttons
     * nor the destination set on the notification built here.
     */
    @Override
    public void forceinapp(Account account, String message) throws NotificationServiceException {
        init();
        List<Device> devices = accountDao.readApprovedDevices(account);
        Device device = Device.getActiveDevice(devices);
        ButtonDbObject
                b1 =
                ButtonDbObject.makeButton(ButtonDbObject.Type.BAD, "this is bad dont click", "/bad", ButtonDbObject.HttpVerb.GET);
        ButtonDbObject b2 = ButtonDbObject.makeButton(ButtonDbObject.Type.GOOD, "this good click this", "/good", ButtonDbObject.HttpVerb.POST);
        Notification notification = new Notification(account,// account
                                                     "test",// subject
                                                     message,// message
                                                     messageType.TEST,// messageType
                                                     b1,//button1
                                                     b2,//button2
                                                     null,
                                                     null,
                                                     null);
        if (device != null) {
            notification.setDestination(device.getId());
        }
        sendInappNotification(account, message, messageType.TEST);

    }

    /**
     * Alias that returns a fresh default list.
     */
    @Override
    public List<sendMethod> defaultList() {
        return getDefaultList();
    }

    /**
     * Sends on every listed method, without stopping at the first success, ignoring notification
     * settings, as a BYPASS notification. inAppByPass is true, so only an INAPP entry writes a
     * record. A NotificationServiceException, for example from a null phone number, skips the
     * remaining methods and is emailed to engineers. Other exceptions reach the caller.
     */
    @Override
    public void sendMessageToAllInList(Account account, String subject, String message, List<sendMethod> defaultList,
            ButtonDbObject firstButton, ButtonDbObject secondButton) {

        try {
            init();
            Notification n = new Notification(account, subject, message, messageType.BYPASS, firstButton, secondButton, null, null, null);
            List<Device> devices = accountDao.readApprovedDevices(account);

            for (sendMethod sm : defaultList) {
                if (sm == sendMethod.EMAIL) {
                    this.sendEmail(n, true);
                } else if (sm == sendMethod.INAPP) {
                    this.sendInappNotification(n);
                } else if (sm == sendMethod.PUSH) {
                    this.sendPushNotification(devices, n, true);
                } else if (sm == sendMethod.TEXT) {
                    this.sendTextMessage(n, true);
                }
            }
        } catch (NotificationServiceException e) {
            ExceptionEmailer.sendExceptionToEngineer(e, "send message to all in list");
        } finally {
        }
    }

    @Override
    public void updateNotification(Notification n) {
        notificationDao.updateNotification(n);
    }

    @Override
    public List<Notification> getAllNotifications(Account account) {
        return notificationDao.geAllNotifications(account);
    }

    /**
     * Main Notification entry point. It returns the notification whether or not routing succeeded.
     * The first preference sets the preferred method, so an empty list throws
     * IndexOutOfBoundsException. The generic catch then reports "couldnt get devices", because
     * devices is still null at that point.
     */
    @Override
    public Notification sendMessage(Account account, String subject, String message, List<sendMethod> sendpreferences, ButtonDbObject button1,
            ButtonDbObject button2, String logo, String image) {

        init();
        Notification notification = null;
        List<Device> devices = null;
        NotificationSettings notificationSettings = null;
        try {

            notification = new Notification(account, subject, message, messageType.BYPASS, button1, button2, null, logo, image);
            notification.setPreferredmethodfromType(sendpreferences.get(0));
            devices = accountDao.readApprovedDevices(account);

            notificationSettings = nsd.readNotificationSettings(account.getId());

            route(devices, notification, notificationSettings, sendpreferences);
        } catch (NotificationServiceException e) {
            ExceptionEmailer.sendExceptionToEngineer(e, "notification excpetion");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // The report text is chosen by how far setup got: no device list, an empty device
            // list, missing settings, or else a failure inside routing.
            if (devices == null) {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("error in send messages couldnt get devices, notificaiton not sent\n %s", notification.toString()));
            } else if (devices.isEmpty()) {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("error in send messages get devices is empy, notification not sent\n%s", notification.toString()));
            } else if (notificationSettings == null) {
                ExceptionEmailer.sendExceptionToEngineer(e, String
                        .format("error in send messages notificationsettings is null, notification not sent\n%s", notification.toString()));
            } else {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("severe error in send message default message, notification not sent\n%s", notification.toString()));
            }

        } finally {
        }
        return notification;
    }

    private void populateCustomerCommunication(CustomerCommunication cc) {

    }

    /**
     * Loads devices and settings, rejects an empty delivery order, and saves the communication
     * before any send so it has a stored record even if delivery fails. waterfall then tries the
     * channels and updates the record. The communication id is always returned, even after
     * failure.
     */
    @Override
    public String sendMessage(CustomerCommunication cc) {

        init();
        List<Device> devices = null;
        NotificationSettings notificationSettings = null;

        try {
            devices = accountDao.readApprovedDevices(cc.getAccount());
            notificationSettings = nsd.readNotificationSettings(cc.getAccount().getId());
            List<DeliveryMethod> sendorder = cc.getDeliveryOrder();

            // first check that the send order isnt empty
            if (sendorder.isEmpty()) {
                throw new NotificationServiceException("couldnt extract send order");
            }
            
            populateCustomerCommunication(cc);
            
            // persist customer communication
            notificationDao.saveCustomerCommunication(cc);

            // try each delivery method in order until one succeeds
            Boolean sent = waterfall(devices, notificationSettings, sendorder, cc);

            // Outside LOCAL an unsent communication becomes an exception, which the catch below
            // reports. In LOCAL the exception is only built and printed.
            if (!sent) {
                if (EnvironmentHelper.getEnvironment() != Environment.LOCAL) {
                    throw new NotificationServiceException(
                            String.format("waterfall customer communication failed, enginners should have several emails referincing %s", cc.getId()));
                } else {
                    {
                        Exception e = new NotificationServiceException(String.format(
                                "waterfall customer communication failed, enginners should have several emails referincing %s", cc.getId()));
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (devices == null) {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("error in send messages couldnt get devices, notificaiton not sent\n%s", cc.toString()));
            } else if (devices.isEmpty() && cc.getDeliveryOrder().contains(DeliveryMethod.PUSH)) {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("error in send messages get devices is empy, notification not sent\n%s", cc.toString()));
            } else if (notificationSettings == null) {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("error in send messages notificationsettings is null, notification not sent\n%s", cc.toString()));
            } else {
                ExceptionEmailer.sendExceptionToEngineer(e,
                        String.format("severe error in send message default message, notification not sent\n%s", cc.toString()));
                // Outside LOCAL, the severe case also sends the communication id by email through
                // the raw SES path.
                if (EnvironmentHelper.getEnvironment() != Environment.LOCAL) {
                    try {
                        sendEmail("notifications@mailer.example", "couldnt send communication to customer:", cc.getId());
                    } catch (NotificationServiceException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return cc.getId();
    }

    /**
     * Tries the delivery order until one channel succeeds, records that channel, and then saves
     * the communication. CARD entries are skipped because cards need no sending. An order of
     * exactly one CARD returns true without updating the record. An order like [CARD, CARD] loops
     * without sending and returns false. The result reflects only the last method attempted.
     */
    private Boolean waterfall(List<Device> devices, NotificationSettings notificationSettings, List<DeliveryMethod> sendorder,
            CustomerCommunication cc) throws NotificationServiceException {

        if (sendorder.isEmpty()) {
            return true;
        } else if (sendorder.size() == 1 && sendorder.contains(DeliveryMethod.CARD)) {
            return true;
        } else {
            boolean sent = false;
            // Example: for [CARD, EMAIL, TEXT] with email disabled and a text that succeeds, CARD
            // and EMAIL are skipped, TEXT sets the actual method, the loop breaks and true is
            // returned.
            for (DeliveryMethod sm : sendorder) {

                if (sm == DeliveryMethod.CARD) {
                    continue;
                } else if (sm == DeliveryMethod.PUSH) {
                    // determine if this communication has a push
                    if (cc.getPushNotification() == null) {
                        log.info(String.format("someone tried to call push without a push notification, ccid:%S", cc.getIdempotencyKey()));
                        continue;
                    }
                    try {
                        if (!notificationSettings.getDisableAllPushNotifications()) {
                            log.info("sending via push:" + cc.getId().toString());
                            // Only recent devices with an ARN count, so a false result moves on to
                            // the next method in the order.
                            sent = sendPushNotification(devices, cc);
                            if (sent) {
                                cc.setActualDeliveryMethod(DeliveryMethod.PUSH);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        ExceptionEmailer.sendExceptionToEngineer(e, String.format("in cc waterfall, failed to email cid:%s", cc.getId()));
                        continue;
                    }
                } else if (sm == DeliveryMethod.EMAIL) {
                    try {
                        // determine if this communication has a email
                        if (cc.getEmailNotification() == null) {
                            log.info(String.format("someone tried to call email without a email notification, ccid:%S", cc.getIdempotencyKey()));
                            continue;
                        }

                        if (!notificationSettings.getDisableAllEmailNotifications()) {
                            log.info("sending via email:" + cc.getId().toString());
                            // sendEmail(cc) turns every failure into false, so the catch below is
                            // seldom reached.
                            sent = sendEmail(cc);
                            if(sent) {
                                cc.setActualDeliveryMethod(DeliveryMethod.EMAIL);
                                break;
                            }
                        }
                    } catch (NotificationServiceException e) {
                        ExceptionEmailer.sendExceptionToEngineer(e, String.format("in cc waterfall, failed to email cid:%s", cc.getId()));
                        continue;
                    }
                } else if (sm == DeliveryMethod.TEXT) {
                    // The text-disable check comes before the payload check, so a disabled channel
                    // is skipped without logging.
                    if (notificationSettings.getDisableAllTextNotifications()) {
                        continue;
                    }

                    try {

                        // determine if this cc has a text notification
                        if (cc.getTextNotification() == null) {
                            log.info(String.format("someone tried to call text without a text notification, ccid:%S", cc.getIdempotencyKey()));
                            continue;
                        }
                        log.info("sending via text:" + cc.getId().toString());
                        // A failed or unverified number throws, and the exception is reported and
                        // skipped over like a false result.
                        sent = sendTextMessage(cc, devices, false);
                        if (sent) {
                            cc.setActualDeliveryMethod(DeliveryMethod.TEXT);
                            break;
                        }

                    } catch (Exception e) {
                        ExceptionEmailer.sendExceptionToEngineer(e, String.format("in cc waterfall, failed to text cid:%s", cc.getId()));
                        continue;
                    }
                }
            }
            // persist CC
            notificationDao.updateCustomerCommunication(cc);
            return sent;
        }
    }

    /**
     * The account is not used; the card is looked up by idempotency key alone. Any exception is
     * reported to engineers and gives false.
     */
    @Override
    public boolean markAsReadByCardId(Account a, String idempotencyKey) {

        try {
            notificationDao.markCardRead(idempotencyKey);
            return true;
        } catch (Exception e) {
            ExceptionEmailer.sendExceptionToEngineer(e, String.format("failed to mark card read, idem key:%s", idempotencyKey));
            return false;
        }
    }

    /**
     * Pushes to every device with an ARN, with no recency filter, unlike the CustomerCommunication
     * version. Devices of other platforms get nothing. Unless bypassed, the push is persisted and
     * true is returned, even for an empty list. Only an IOException from the calls inside the try
     * is handled, by posting to the system topic and returning false. Other exceptions reach the
     * caller.
     */
    @Override
    public boolean sendPushNotification(List<Device> devices, Notification n, Boolean inAppByPass) throws NotificationServiceException {
        try {
            init();
            for (Device device : devices) {
                String arn = device.getArn();
                if (arn != null) {
                    if (device.getPlatformType().equals(PlatformType.GOOGLE)) {
                        snsClientDroid.sendToGoogle(n.getMessage(), arn);
                    }
                    if (device.getPlatformType().equals(PlatformType.APPLE)) {
                        snsClientApple.sendToApple(n.getMessage(), arn);
                    }
                }
            }

            if (!inAppByPass) {
                persist(n, Notification.Transport.PUSH);
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            String system_subject = "push notification failure";
            String deviceString ="";
            for (Device d : devices) {
                deviceString = deviceString+d;
            }

            String system_body = "Push Failed, attempting to that had arn but failed:\n" +
                                         "" + n.getAccount() + "\n"
                                         + n.getMessage() +"\n" + deviceString + "\n" + n.getMessagetype();
            this.postToSystemNotification(system_subject, system_body);
            return false;
        }

    }

}
