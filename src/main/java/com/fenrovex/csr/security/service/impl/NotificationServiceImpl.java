/*
 * Sends account notifications over four channels and stores a record of each delivery: push
 * through per-platform SNS senders, email through SES, text through a TwilioService, and in-app as
 * a stored Notification only. The typed sendMessage overloads choose channels for each
 * messageType, then hand a Notification to route, which tries the channels in order until one
 * reports success and falls back to an in-app record. The send paths call init() first, which
 * rebuilds every DAO and client once six hours have passed since the last rebuild. The
 * CustomerCommunication path saves the communication, walks its delivery order in waterfall, and
 * then updates it.
 */
package com.fenrovex.csr.security.service.impl;

import com.fenrovex.notification.service.impl.NotificationRead;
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
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.NotificationSettingsDao;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.Notification.Transport;
import com.fenrovex.domain.common.NotificationSettings;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationService.messageType;
import com.fenrovex.notification.service.NotificationService.sendMethod;
import com.fenrovex.notification.service.impl.NotificationDao;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.customercommunication.DeliveryMethod;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.notifiction.utils.AndroidSnsPushService;
import com.fenrovex.notifiction.utils.AppleSnsPush;
import com.fenrovex.notifiction.utils.AppleSnsPushService;
import com.fenrovex.notifiction.utils.TwilioService;
import com.fenrovex.utils.DateTimeUtil;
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

public class NotificationServiceImpl implements NotificationService {

	private NotificationSettingsDao nsd;
	private AccountDao accountDao;
	private NotificationDao notificationDao;
	private AndroidSnsPushService snsClientDroid;
	private AppleSnsPush snsClientApple;
	private AmazonSimpleEmailServiceClient sesClient;
	private TwilioService ts;
	private AmazonSNSClient snsClient;
	/**
	 * Epoch millis of the last rebuild in init(). It starts at 0, so the first init() call after
	 * either constructor always counts as expired and replaces every collaborator, including ones
	 * passed to the injecting constructor.
	 */
	private long lastinit;
	/**
	 * 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours between forced rebuilds of the DAOs
	 * and clients.
	 */
	private static final long timeout = 1000 * 60 * 60 * 6; // millis min secon  hour

	private static final Logger log = LoggerFactory.getLogger(NotificationService.class);

	public final static String systemnotification_arn = "arn:aws:sns:us-east-1:000000000000:systemnotification";
	public final static String Prodeng_arn = "arn:aws:sns:us-west-2:000000000000:dotcom_engineering_production_notifications";
	public final static String Deveng_arn = "arn:aws:sns:us-west-2:000000000000:Dotcom_engineering_dev_notifications";
	public final static String Sandeng_arn = "arn:aws:sns:us-west-2:000000000000:dotcom_engineering_sandbox_notifications";

	@Inject
	public NotificationServiceImpl(NotificationSettingsDao nsd, AccountDao accountDao,
			NotificationDao notificationDao, TwilioService ts, AndroidSnsPushService snsdroidClient,
			AppleSnsPush snsClientApple, Environment env) throws NotificationServiceException {
		this.nsd = nsd;
		this.accountDao = accountDao;
		this.notificationDao = notificationDao;
		// A null push sender is replaced with the default implementation, so the push fields are
		// non-null when construction ends. The TwilioService is stored as given and gets no such
		// default.
		if (snsdroidClient != null) {
			this.snsClientDroid = snsdroidClient;
		} else {
			this.snsClientDroid = new AndroidSnsPushService();
		}
		if (snsClientApple != null) {
			this.snsClientApple = snsClientApple;
		} else {
			this.snsClientApple = new AppleSnsPushService();
		}
		this.ts = ts;
		this.sesClient = new AmazonSimpleEmailServiceClient(new DefaultAWSCredentialsProviderChain());
		this.snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
	}

	/**
	 * Builds every collaborator directly. Because lastinit is still 0, the first send rebuilds
	 * them all again through init().
	 */
	public NotificationServiceImpl() throws NotificationServiceException {
		this.nsd = new NotificationSettingsDao();
		this.accountDao = new AccountDao();
		this.notificationDao = new NotificationDao();
		this.snsClientApple = new AppleSnsPushService();
		this.snsClientDroid = new AndroidSnsPushService();
		this.sesClient = new AmazonSimpleEmailServiceClient(new DefaultAWSCredentialsProviderChain());
		this.ts = new TwilioService();
		this.snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
	}

	/**
	 * Swaps in fresh instances of all DAOs and clients, then stamps lastinit. Between rebuilds the
	 * same instances are shared by every call on this object. The query methods such as
	 * getAllNotifications skip init(), so they use whatever notificationDao is current.
	 */
	private void init() {
		if (!expired()) {
			return;
		}
		this.nsd = new NotificationSettingsDao();
		this.accountDao = new AccountDao();
		this.notificationDao = new NotificationDao();
		this.snsClientApple = new AppleSnsPushService();
		this.snsClientDroid = new AndroidSnsPushService();
		this.sesClient = new AmazonSimpleEmailServiceClient(new DefaultAWSCredentialsProviderChain());
		this.ts = new TwilioService();
		this.snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
		this.lastinit = DateTimeUtil.nowEST().getMillis();
	}

	/**
	 * Expired means strictly more than timeout millis past lastinit, measured on DateTimeUtil's
	 * EST clock. With lastinit = 0 this is true on the first call.
	 */
	private boolean expired() {
		Long currenttime = DateTimeUtil.nowEST().getMillis();
		if (currenttime > lastinit + timeout) {
			return true;
		}
		return false;
	}

	@Override
	public Notification sendMessage(Account account, String subject, String message,
			List<sendMethod> sendpreferences) {
		return sendMessage(account, subject, message, sendpreferences, "default/null", "default/null");
	}

	@Override
	public void sendMessage(Account account, String subject, String message) {
		// This overload is email-only and never routes, so the default method list built here
		// plays no part.
		List<sendMethod> mymethods = this.getDefaultList();
		init();
		Notification ns = new Notification(account, subject, message,
				messageType.MARKETINGEMAIL, null, null);
		try {
			boolean ret = false;
			// This check reads getEmailAddress, but sendEmail addresses the message through
			// getPrimaryEmailAddress().getEncryptedEmailAddress(). An account may pass this check
			// and still make sendEmail fail, in which case sendEmail returns false.
			if ((ns.getAccount().getEmailAddress() == null)
					|| (ns.getAccount().getEmailAddress().isEmpty())) {
				log.info("email not sent - email address is null or empty");
			} else {
				ns.setPreferredmethod(Transport.EMAIL);
				ret = sendEmail(ns, false);
			}
			if (!ret) {
				log.info("email not sent - email address is null or empty");
			}
		} catch (NotificationServiceException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void sendMessage(Account account, String subject, String message, messageType type) {
		List<sendMethod> mymethods = this.getDefaultList();
		init();
		Notification ns = new Notification(account, subject, message, type, null, null);
		try {
			// Settings and approved devices are loaded before the switch because route needs both.
			// The active device, if there is one, becomes the notification's destination.
			NotificationSettings notificationSettings = nsd.readNotificationSettings(account.getId());
			List<Device> devices = accountDao.readApprovedDevices(account);
			Device device = Device.getActiveDevice(devices);
			if (device != null) {
				ns.setDestination(device.getId());

				// Most types go through route with the default order PUSH, EMAIL, TEXT, INAPP.
				// GAMIFICATION and FUNFUNDS_PUSH are push-only. BILL_SPLITREMOVALREQUEST tries
				// text, then email. MARKETINGEMAIL is email-only. INVITATION and any unlisted type
				// throw, and the catch below only prints those exceptions.
				switch (type) {
					case NEWDEVICE_LOGIN:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case NEWDEVICE_APPROVAL:
						route(devices, ns, notificationSettings, mymethods);
						return;
					// INSTRUMENT_ADD returns after its own route, so it does not fall into
					// HOUSEHOLD_INVITE.
					case INSTRUMENT_ADD:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case MONEYRECEIVED:
						// falls through
					case HOUSEHOLD_INVITE:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case BILL_SPLITINVITE:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case BILL_SPLITREMOVALREQUEST:
						textoremail(device, ns);
						return;
					case GAMIFICATION:
						ns.setPreferredmethod(Transport.PUSH);
						sendPushNotification(devices, ns, false);
						return;
					case INSTRUMENT_DELTA:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case HOUSEHOLD_DELTA:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case BILL_DELTA:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case FUNFUNDS_PUSH:
						ns.setPreferredmethod(Transport.PUSH);
						sendPushNotification(devices, ns, false);
						return;
					case FUNFUNDS_DELTA:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case MONEYREQUESTS:
						route(devices, ns, notificationSettings, mymethods);
						return;
					case MARKETINGEMAIL:
						if ((ns.getAccount().getEmailAddress() == null)
								|| (ns.getAccount().getEmailAddress().isEmpty())) {
							return;
						} else {
							ns.setPreferredmethod(Transport.EMAIL);
							sendEmail(ns, false);
							return;
						}
					case INVITATION:
						throw new NotificationServiceException("cant invite though standard sendmessage");
					default:
						throw new NotificationServiceException("coun't find message case");
				}
			} else {
				// With no active device, the raw message is texted straight to the primary number.
				// No Notification record is persisted on this path.
				ts.sendTextMessage(account.getPrimaryPhoneNumber().getEncryptedPhoneNumber(), message);
			}
		} catch (NotificationServiceException e) {
			e.printStackTrace();
		} catch (TwilioRestException e) {
			e.printStackTrace();
		}

	}

	@Override
	public List<sendMethod> getDefaultList() {
		List<sendMethod> defaults = new ArrayList<sendMethod>(4);
		defaults.add(sendMethod.PUSH);
		defaults.add(sendMethod.EMAIL);
		defaults.add(sendMethod.TEXT);
		defaults.add(sendMethod.INAPP);
		return defaults;
	}

	/**
	 * A successful text is persisted as TEXT. If the TwilioService throws TwilioRestException, the
	 * notification goes to sendEmail, which persists it as EMAIL only when that send succeeds. The
	 * email result is not checked here.
	 */
	private void textoremail(Device device, Notification notification) throws NotificationServiceException {
		String phonenumber;
		phonenumber = notification.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
		try {
			try {
				notification.setPreferredmethod(Transport.TEXT);
				ts.sendTextMessage(phonenumber, notification.getMessage());
				notification.setActualmethod(Transport.TEXT);
				persist(notification, Transport.TEXT);
			} catch (TwilioRestException e) {
				sendEmail(notification, false);
			}
		} finally {
		}

	}

	/**
	 * Stops at the first method that reports success. A disabled or failed channel leaves sent
	 * false and moves on to the next. Exceptions from the push, email and text branches are logged
	 * and swallowed; only an INAPP failure is rethrown.
	 */
	private void route(List<Device> devices, Notification notification, NotificationSettings notificationSettings,
			List<sendMethod> sendvia) throws NotificationServiceException {
		boolean sent = false;
		// The methods are copied into a new list because the loop removes from the head. The
		// caller's list, often shared or reused, is not changed.
		List<sendMethod> myList = new ArrayList<sendMethod>(sendvia.size());
		for (sendMethod sm : sendvia)
			myList.add(sm);
		while (!sent) {
			// Once every method has been tried without success, an in-app record is the last
			// resort. If it persists, sent becomes true and the continue ends the loop. Example:
			// the order is [PUSH, EMAIL], pushes are disabled and sendEmail returns false, so the
			// list empties and an INAPP record is stored.
			if (myList.isEmpty()) {
				sent = sendInappNotification(notification);
				if (!sent) {
					throw new NotificationServiceException(
							"exhausted list of methods to send, but i did send a inapp with your payload");
				} else {
					continue;
				}// exhausted...
			}// empty list
			sendMethod touse = myList.get(0);
			myList.remove(0);
			if (touse == sendMethod.PUSH) {
				try {
					// Settings are read on each attempt. A null NotificationSettings here throws
					// NullPointerException, which this catch does not handle, so it escapes route.
					if (!notificationSettings.getDisableAllPushNotifications()) {
						log.info("sending via push:" + notification.toString());
						// sendPushNotification returns true even when the device list is empty or
						// no device has an ARN. In those cases the loop stops at PUSH and a PUSH
						// record is persisted.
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
			} else if (touse == sendMethod.EMAIL) {
				try {
					if (!notificationSettings.getDisableAllEmailNotifications()) {
						log.info("sending via email:" + notification.toString());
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
			} else if (touse == sendMethod.TEXT) {
				try {
					if (!notificationSettings.getDisableAllTextNotifications()) {
						log.info("sending via text:" + notification.toString());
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
			} else if (touse == sendMethod.INAPP) {
				try {
					log.info("sending via inapp:" + notification.toString());
					// INAPP ignores notification settings. It is the only branch whose failure is
					// rethrown instead of falling through to the next method.
					sent = sendInappNotification(notification);
				} catch (NotificationServiceException e) {
					e.printStackTrace();
					if (!sent) {
						log.info("inapp failed for" + notification.toString());
					}
					throw new NotificationServiceException("failed to inapp push" + notification.toString());
				}
			}
		} // end loop
	}

	@Override
	public boolean sendEmail(Notification n, Boolean inAppByPass) throws NotificationServiceException {
		try {
			init();
			final String FROM = "alerts@notify.example";
			Destination destination = new Destination()
					.withToAddresses(n.getAccount().getPrimaryEmailAddress().getEncryptedEmailAddress());

			Content subjectContent = new Content().withData(n.getSubject());
			Content bodyContent = new Content().withData(n.getMessage());
			Body body = new Body().withText(bodyContent);
			Message msg = new Message().withSubject(subjectContent).withBody(body);

			SendEmailRequest request = new SendEmailRequest().withSource(FROM).withDestination(destination)
					.withMessage(msg);
			Region region = Region.getRegion(Regions.US_WEST_2);
			sesClient.setRegion(region);
			sesClient.sendEmail(request);
			// inAppByPass true means the caller records the delivery some other way, so no
			// Notification row is written for this send.
			if (!inAppByPass) {
				persist(n, Transport.EMAIL);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The address on the communication's email notification takes priority. When it is null or
	 * empty and the account has a primary address, that address is used instead.
	 */
	private boolean sendEmail(CustomerCommunication cc) throws NotificationServiceException {
		try {
			init();
			final String FROM = "alerts@notify.example";
			String toEmailAddress = cc.getEmailNotification().getToEmailAddress();
			if (Strings.isNullOrEmpty(toEmailAddress)
					&& cc.getAccount().getPrimaryEmailAddress() != null) {
				toEmailAddress = cc.getAccount().getPrimaryEmailAddress().getEncryptedEmailAddress();
			}
			// The resolved address is written back into the email notification, so the
			// updateCustomerCommunication call at the end of waterfall stores the address that was
			// actually used.
			cc.getEmailNotification().setToEmailAddress(toEmailAddress);
			Destination destination = new Destination()
					.withToAddresses(toEmailAddress);

			Content subjectContent = new Content().withData(cc.getEmailNotification().getSubject());
			Content bodyContent = new Content().withData(cc.getEmailNotification().getBody());
			Body body = new Body().withText(bodyContent);
			Message msg = new Message().withSubject(subjectContent).withBody(body);

			SendEmailRequest request = new SendEmailRequest().withSource(FROM).withDestination(destination)
					.withMessage(msg);
			Region region = Region.getRegion(Regions.US_WEST_2);
			sesClient.setRegion(region);
			// In the LOCAL environment the SES call is skipped but the method still returns true,
			// so waterfall records EMAIL as the delivery method without sending anything.
			if (!EnvironmentHelper.getEnvironment().equals(Environment.LOCAL)) {
				sesClient.sendEmail(request);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean sendTextMessage(Notification n, Boolean inAppByPass) throws NotificationServiceException {
		init();
		PhoneNumber phoneNumber = n.getAccount().getPrimaryPhoneNumber();
		if (phoneNumber.getEncryptedPhoneNumber() == null) {
			throw new NotificationServiceException("phonenumber is not verified");
		}
		try {
			String decryptedPhoneNumber = n.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
			// A number containing '$' is never texted. LOCAL persists the notification and reports
			// success. PROD posts to the system notification topic, and that post may throw out of
			// this method. Other environments only log. All three paths except LOCAL return false.
			if (decryptedPhoneNumber.contains("$")) {
				log.info("bypassing send because number contains $");
				if (EnvironmentHelper.getEnvironment() == Environment.LOCAL) {
					log.info("LOCAL bypassing but persisting send because number contains $");
					persist(n, Transport.TEXT);
					return true;
				} else if (EnvironmentHelper.getEnvironment() == Environment.PROD) {
					postToSystemNotification(
							String.format("received invalid pn in prod, with dollarsign for %s",
									phoneNumber),
							String.format("notificatoin:%s/n", n.toString()));
				} else {
					log.info("received phoneumber with $ in environment:" + EnvironmentHelper.getEnvironment());
				}
				return false;
			}
			ts.sendTextMessage(decryptedPhoneNumber, n.getMessage());
			if (!inAppByPass) {
				persist(n, Transport.TEXT);
			}
			return true;
		} catch (TwilioRestException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * WEEK_MILLS is 7 * 24 * 60 * 60 * 1000 = 604,800,000, which fits in an int. The method
	 * returns false only when timestamp is more than one week before the current EST time.
	 */
	private boolean LessThan1Week(Long timestamp) {
		final int WEEK_MILLS = 7 * 24 * 60 * 60 * 1000;
		long mills = DateTimeUtil.nowEST().getMillis();
		if (DateTimeUtil.nowEST().getMillis() - WEEK_MILLS > timestamp)
			return false;
		else
			return true;
	}

	/**
	 * Stores the transport that actually delivered the notification. PUSH, TEXT and EMAIL are
	 * marked unread, while INAPP keeps whatever hasRead value the notification already had. The
	 * DAO then creates a new record, so calling this twice for one notification writes two rows.
	 */
	private void persist(Notification n, Transport push) {
		n.setActualmethod(push);
		if (push == Transport.PUSH)
			n.setHasRead(false);
		if (push == Transport.TEXT)
			n.setHasRead(false);
		if (push == Transport.EMAIL)
			n.setHasRead(false);
		notificationDao.create(n);
	}

	/**
	 * Creates a US_EAST_1 topic named accountid + identifier and subscribes the email address to
	 * it. This shuts down the shared snsClient and then replaces it with a fresh one, so later
	 * calls through this field still work.
	 */
	public CreateTopicResult createTopicPS(String accountid, String identifier, String email) {
		init();
		System.out.println(accountid + identifier);
		// The region is set on the shared client. That client is shut down and replaced at the
		// end, so the US_EAST_1 setting does not carry over to later calls.
		snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
		CreateTopicRequest createTopicRequest = new CreateTopicRequest(accountid + identifier);
		CreateTopicResult createTopicResult = snsClient.createTopic(createTopicRequest);

		System.out.println(createTopicResult);
		System.out.println("CreateTopicRequest - " + snsClient.getCachedResponseMetadata(createTopicRequest));
		System.out.println(createTopicResult.getTopicArn());

		SubscribeRequest subRequest = new SubscribeRequest(createTopicResult.getTopicArn(), "email", email);
		snsClient.subscribe(subRequest);
		System.out.println("SubscribeRequest - " + snsClient.getCachedResponseMetadata(subRequest));
		System.out.println("Check your email and confirm subscription.");
		snsClient.shutdown();
		this.snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
		return createTopicResult;
	}

	/**
	 * Builds its own Notification with the fixed subject "no subject" and persists it as INAPP.
	 * Any Notification the caller prepared is not involved.
	 */
	private boolean sendInappNotification(Account account, String message, messageType type)
			throws NotificationServiceException {
		Notification n = new Notification(account, "no subject", message, type, null, null);
		persist(n, Transport.INAPP);
		return true;
	}

	/**
	 * Returns true once the record is created. A DAO failure surfaces as an exception, not as a
	 * false return.
	 */
	private boolean sendInappNotification(Notification notification) throws NotificationServiceException {
		persist(notification, Transport.INAPP);
		return true;
	}

	@Override
	public void postToSystemNotification(String subject, String message) throws NotificationServiceException {
		init();
		if (EnvironmentHelper.getEnvironment().equals(Environment.LOCAL)) {
			UUID uuid = UUID.randomUUID();
			log.error(String.format("message %s subject %s:", uuid.toString(), subject));
			log.error(String.format("message %s message %s:", uuid.toString(), message));
			return;
		}

		// A client created for this call shadows the shared snsClient field, so shutting it down
		// in finally does not affect other senders.
		AmazonSNSClient snsClient = null;
		try {
			snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
			snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
			Environment e = EnvironmentHelper.getEnvironment();
			String arn = systemnotification_arn;

			// Messages always go to systemnotification_arn in US_EAST_1, whatever the environment.
			// A null PublishResult is turned into an exception.
			PublishRequest publishRequest = new PublishRequest(arn, message);
			publishRequest.setSubject(subject);
			if (!Environment.LOCAL.equals(e)) {
				PublishResult publishResult = snsClient.publish(publishRequest);
				if (publishResult == null) {
					throw new NotificationServiceException(
							"couldn't post to SNS_Systemnotification\t" + message);
				}
			}
		} finally {
			if (snsClient != null)
				snsClient.shutdown();
			snsClient = null;
		}

	}

	/**
	 * Does not call init() itself; sendEmailInvite and emailOTP call it first. Outside LOCAL the
	 * SES send runs. Any failure is reported through ExceptionEmailer and then rethrown wrapped,
	 * so callers see every error.
	 */
	private void sendEmail(String email, String subject, String message) throws NotificationServiceException {
		try {
			Destination destination = new Destination().withToAddresses(email);

			Content subjectContent = new Content().withData(subject);
			Content bodyContent = new Content().withData(message);
			Body body = new Body().withText(bodyContent);
			Message msg = new Message().withSubject(subjectContent).withBody(body);

			SendEmailRequest request = new SendEmailRequest().withSource("alerts@notify.example")
					.withDestination(destination).withMessage(msg);
			Region region = Region.getRegion(Regions.US_WEST_2);
			sesClient.setRegion(region);
			if (!EnvironmentHelper.getEnvironment().equals(Environment.LOCAL))
			{
				sesClient.sendEmail(request);
			}
		} catch (Exception e) {
			ExceptionEmailer.sendExceptionToEngineer(e,
					String.format("to:%s\nsubject:%s\nmessage:%s", email, subject, message));
			throw new NotificationServiceException(e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenrovex.csr.security.service.NotificationService#sendInvitationTextMessage(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void sendInvitationTextMessage(String phone, String msg) throws NotificationServiceException {
		// A Twilio failure is reported through ExceptionEmailer. The exception thrown to the
		// caller has no cause attached.
		try {
			init();
			ts.sendTextMessage(phone, msg);
		} catch (TwilioRestException e) {
			ExceptionEmailer.sendExceptionToEngineer(e,
					String.format(" couldnt invite via text ph#: %s with payload %s", phone, msg));
			throw new NotificationServiceException();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovex.csr.security.service.NotificationService#sendEmailInvite(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void sendEmailInvite(String email, String string, String msg) throws NotificationServiceException {
		// Failures escalate in steps: log the error, report it through ExceptionEmailer, and if
		// that reporting throws, text a fixed number. Nothing is rethrown, so the caller cannot
		// tell whether the invite was delivered.
		try {
			init();
			sendEmail(email, string, msg);
		} catch (Exception e) {
			log.error("Could not send email invitation. " + e.getMessage());
			try {
				String message = "Could not send an email Invitation to " + email + " for invitation content "
						+ msg;
				ExceptionEmailer.sendExceptionToEngineer(e, message);
			} catch (Exception e2) {
				log.error("Could not send system alert email. " + e.getMessage());
				try {
					ts.sendTextMessage("5550100123", "Unable to send email invitation to: " + email);
				} catch (Exception e3) {
					log.error("At this point, we can't email and we cant text. :/ ");
					log.error(e.getMessage());
				}
			}
		}
	}

	@Override
	public List<Notification> getAllNotifications(Account account, DateTime start, DateTime end) {
		return notificationDao.getAllNotification(account, start, end);
	}

	@Override
	public List<Notification> getAllUnreadNotifications(Account account) {
		return notificationDao.getAllUnreadNotification(account);
	}

	@Override
	public List<InAppCardNotification> getAllUnreadCustomerCommunications(Account account) {
		List<InAppCardNotification> ccdbs = notificationDao.getAllUnreadCustomerCommunications(account);
		return ccdbs;
	}

	@Override
	public void markAsRead(Account account, NotificationRead nr) {
		// Marks each UUID in turn. A malformed string makes UUID.fromString throw
		// IllegalArgumentException, which stops the loop after the earlier UUIDs are already
		// marked read.
		for (String s : nr.getUuids()) {
			notificationDao.markNotificationsRead(account, UUID.fromString(s));
		}
	}

	@Override
	public void markAsRead(Account account, DateTime dateTime) {
		notificationDao.markNotificationsReadBefore(account, dateTime);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovex.csr.security.service.NotificationService#textOTP(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void textOTP(String phonenumber, String passwordMessage) throws NotificationServiceException {
		// Unlike the other senders this does not call init(). The TwilioRestException is wrapped
		// with its cause and passed to the caller.
		try {
			ts.sendTextMessage(phonenumber, passwordMessage);
		} catch (TwilioRestException e) {
			throw new NotificationServiceException(e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovex.csr.security.service.NotificationService#emailOTP(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void emailOTP(String email, String subject, String passwordMessage)
			throws NotificationServiceException {

		// Escalates like sendEmailInvite. The second step sends an alert through the same helper
		// to the literal recipient "system_notifications", and only if that also throws does it
		// fall back to a text.
		try {
			init();
			sendEmail(email, subject, passwordMessage);
		} catch (Exception e) {
			log.error("Could not send email OTP. " + e.getMessage());
			try {
				sendEmail("system_notifications", "Unable to Send OTP to User",
						"Could not send an email to " + email + " for OTP.");
			} catch (Exception e2) {
				log.error("Could not send system alert email. " + e.getMessage());
				try {
					ts.sendTextMessage("5550100123", "Unable to send email OTP to: " + email);
				} catch (Exception e3) {
					log.error("At this point, we can't email and we cant text. :/ ");
					log.error(e.getMessage());
				}
			}
		}

	}

	@Override
	public void forcepush(Account account, String message)
			throws NotificationServiceException {
		// Sends a TEST notification once per approved device. Each notification has its device as
		// destination and is sent through sendPushNotification, which persists it as PUSH.
		init();
		List<Device> devices = accountDao.readApprovedDevices(account);
		for (Device device : devices) {
			Notification notification = new Notification(account, "test", message, messageType.TEST, null, null);
			notification.setDestination(device.getId());
			sendPushNotification(devices, notification, false);
		}
	}

	@Override
	public void forceinapp(Account account, String message)
			throws NotificationServiceException {
		// The active device is looked up and set on a local notification, but the record actually
		// stored is the TEST in-app notification built by sendInappNotification.
		init();
		List<Device> devices = accountDao.readApprovedDevices(account);
		Device device = Device.getActiveDevice(devices);
		Notification notification = new Notification(account, "test", message, messageType.TEST, null, null);
		if (device != null) {
			notification.setDestination(device.getId());
		}
		sendInappNotification(account, message, messageType.TEST);
	}

	@Override
	public List<sendMethod> defaultList() {
		return getDefaultList();
	}

	@Override
	public void sendMessageToAllInList(Account account, String subject, String message,
			List<sendMethod> defaultList) {
		// Each listed method is tried once, in list order, whether or not earlier ones succeeded.
		// inAppByPass is true, so email, push and text write no record and only INAPP stores one.
		// A thrown NotificationServiceException, such as a text to a null number, skips the
		// remaining methods and is reported through ExceptionEmailer.
		try {
			try {
				init();
				Notification n = new Notification(account, subject, message, messageType.BYPASS, null, null);
				List<Device> devices = accountDao.readApprovedDevices(account);
				for (sendMethod sm : defaultList) {
					if (sm == sendMethod.EMAIL) {
						sendEmail(n, true);
					} else if (sm == sendMethod.INAPP) {
						sendInappNotification(n);
					} else if (sm == sendMethod.PUSH) {
						sendPushNotification(devices, n, true);
					} else if (sm == sendMethod.TEXT) {
						sendTextMessage(n, true);
					}
				}
			} catch (NotificationServiceException e) {
				ExceptionEmailer.sendExceptionToEngineer(e, "send message to all in list");
			}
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

	@Override
	public Notification sendMessage(Account account, String subject, String message,
			List<sendMethod> sendpreferences, String logo, String image) {
		// Errors are reported and never thrown, and the built notification is returned either way.
		// The preferred method comes from the first preference, and route then works through the
		// whole list.
		init();
		Notification notification = null;
		List<Device> devices = null;
		NotificationSettings notificationSettings = null;
		try {
			notification = new Notification(account, subject, message, messageType.BYPASS, logo, image);
			// An empty preference list throws IndexOutOfBoundsException here, before devices are
			// read. The generic catch then sees devices as null and reports the case as "couldnt
			// get devices".
			notification.setPreferredmethodfromType(sendpreferences.get(0));
			devices = accountDao.readApprovedDevices(account);
			notificationSettings = nsd.readNotificationSettings(account.getId());
			route(devices, notification, notificationSettings, sendpreferences);
		} catch (NotificationServiceException e) {
			ExceptionEmailer.sendExceptionToEngineer(e, "notification excpetion");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// The report message depends on how far setup got. Null devices means the device read
			// failed or never ran. Empty devices comes next. Then it checks whether settings were
			// loaded, and otherwise the failure happened inside route.
			if (devices == null) {
				ExceptionEmailer.sendExceptionToEngineer(e,
						String.format("error in send messages couldnt get devices, notificaiton not sent\n %s",
								notification.toString()));
			} else if (devices.isEmpty()) {
				ExceptionEmailer.sendExceptionToEngineer(e,
						String.format("error in send messages get devices is empy, notification not sent\n%s",
								notification.toString()));
			} else if (notificationSettings == null) {
				ExceptionEmailer.sendExceptionToEngineer(e, String.format(
						"error in send messages notificationsettings is null, notification not sent\n%s",
						notification.toString()));
			} else {
				ExceptionEmailer.sendExceptionToEngineer(e,
						String.format(
								"severe error in send message default message, notification not sent\n%s",
								notification.toString()));
			}

		}
		return notification;
	}

	private void populateCustomerCommunication(CustomerCommunication cc)
	{
	

		
	}

	@Override
	public String sendMessage(CustomerCommunication cc) {
		init();
		List<Device> devices = null;
		NotificationSettings notificationSettings = null;
		try {
			// Devices and settings are read first so the catch can tell which step failed. The
			// communication is saved before waterfall, so a record exists even when no delivery
			// method succeeds.
			devices = accountDao.readApprovedDevices(cc.getAccount());
			notificationSettings = nsd.readNotificationSettings(cc.getAccount().getId());

			List<DeliveryMethod> sendorder = cc.getDeliveryOrder();
			if (sendorder.isEmpty()) {
				throw new NotificationServiceException("couldnt extract send order");
			}
			
			populateCustomerCommunication(cc);
			
			// Save CC to Database
			notificationDao.saveCustomerCommunication(cc);
			
			boolean sent = waterfall(devices, notificationSettings, sendorder, cc);
			// Outside LOCAL a failed waterfall throws, and the catch below handles it. That
			// usually reaches the final branch, which also emails an alert. In LOCAL the exception
			// is only printed.
			if (!sent) {
				if (EnvironmentHelper.getEnvironment() != Environment.LOCAL)
					throw new NotificationServiceException(
							String.format(
									"waterfall customer communication failed, enginners should have several emails referincing %s",
									cc.getId()));
				else {
					Exception e = new NotificationServiceException(
							String.format(
									"waterfall customer communication failed, enginners should have several emails referincing %s",
									cc.getId()));
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (devices == null) {
				ExceptionEmailer.sendExceptionToEngineer(e,
						String.format("error in send messages couldnt get devices, notificaiton not sent\n%s",
								cc.toString()));
			} else if (devices.isEmpty() && cc.getDeliveryOrder().contains(DeliveryMethod.PUSH)) {
				ExceptionEmailer.sendExceptionToEngineer(e,
						String.format("error in send messages get devices is empy, notification not sent\n%s", cc.toString()));
			} else if (notificationSettings == null) {
				ExceptionEmailer.sendExceptionToEngineer(e, String.format(
						"error in send messages notificationsettings is null, notification not sent\n%s",
						cc.toString()));
			} else {
				ExceptionEmailer.sendExceptionToEngineer(e,
						String.format(
								"severe error in send message default message, notification not sent\n%s",
								cc.toString()));
				if (EnvironmentHelper.getEnvironment() != Environment.LOCAL) {
					try {
						sendEmail("alerts@notify.example", "couldnt send communication to customer:",
								cc.getId());
					} catch (NotificationServiceException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// The communication's id is returned on success and after handled failures alike, so
		// callers cannot tell from it whether delivery happened.
		return cc.getId();
	}

	/**
	 * An empty order, or an order holding only CARD, counts as sent without any action. Only EMAIL
	 * entries are acted on; CARD entries and other delivery methods are passed over. Example:
	 * [CARD, EMAIL] with a working email returns true with actual method EMAIL, while [CARD, PUSH]
	 * returns false.
	 */
	private Boolean waterfall(List<Device> devices, NotificationSettings notificationSettings,
			List<DeliveryMethod> sendorder, CustomerCommunication cc) throws NotificationServiceException {
		if (sendorder.isEmpty())
			return true;
		if (sendorder.size() == 1 && sendorder.contains(DeliveryMethod.CARD)) {
			return true;
		}
		boolean sent = false;
		for (DeliveryMethod sm : sendorder) {
			if (sm == DeliveryMethod.CARD)
				;// do nothing
			else if (sm == DeliveryMethod.EMAIL) {
				try {
					// An EMAIL entry without an email notification is logged by idempotency key
					// and skipped. It does not count as a failure.
					if (cc.getEmailNotification() == null) {
						log.info(String.format("someone tried to call email without a email notification, ccid:%S", cc.getIdempotencyKey()));
						continue;
					}
					// When email is disabled, sent stays false and the loop moves on to the next
					// entry.
					if (!notificationSettings.getDisableAllEmailNotifications()) {
						log.info("sending via email:" + cc.getId().toString());
						sent = sendEmail(cc);
						if (!sent) {
							continue;
						} else {
							// When it is this easy, just stop the execution
							cc.setActualDeliveryMethod(DeliveryMethod.EMAIL);
							break;
						}
					}
				} catch (NotificationServiceException e) {
					ExceptionEmailer.sendExceptionToEngineer(e,
							String.format("in cc waterfall, failed to email cid:%s", cc.getId()));
					continue;
				}
			}
		}
		// The communication is updated whether or not anything was sent, which stores the actual
		// delivery method and the resolved email address.
		notificationDao.updateCustomerCommunication(cc);
		return sent;
	}

	@Override
	public boolean markAsReadByCardId(Account a, String idempotencyKey) {
		try
		{
			// Marks the card read by its idempotency key alone. Any exception is reported through
			// ExceptionEmailer and comes back as false.
			notificationDao.markCardRead(idempotencyKey);
			return true;	
		}
		catch(Exception e)
		{
			ExceptionEmailer.sendExceptionToEngineer(e, String.format("failed to mark card read, idem key:%s", idempotencyKey));
			return false;
		}
	}

	@Override
	public boolean sendPushNotification(List<Device> devices, Notification n, Boolean inAppByPass) throws NotificationServiceException 
	{	
		try {
			init();
			// Only devices with an ARN are sent to, through the Google or Apple sender that
			// matches their platform. Devices without an ARN are skipped silently. An empty list
			// still returns true and persists a PUSH record.
			for (Device device : devices) {
				String arn = device.getArn();
				if (arn != null) {
					if (device.getPlatformType().equals(DeviceDbObject.PlatformType.GOOGLE)) {
						snsClientDroid.sendToGoogle(n.getMessage(), arn);
					}
					if (device.getPlatformType().equals(DeviceDbObject.PlatformType.APPLE)) {
						snsClientApple.sendToApple(n.getMessage(), arn);
					}
				}
			}
			if (!inAppByPass) {
				persist(n, Transport.PUSH);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			String system_subject = "push notification failure";
			String deviceString = "";
			for (Device d : devices) {
				deviceString += d;
			}
			String system_body = "Push Failed, attempting to that had arn but failed:\n" + n.getAccount()
					+ "\n" + n.getMessage() + "\n" + deviceString + "\n" + n.getMessagetype();

			postToSystemNotification(system_subject, system_body);

			return false;
		}
	}

	@Override
	public Device RegisterPushNotification(Device d, String key, PlatformType pt) {
		return null;
	}

}
