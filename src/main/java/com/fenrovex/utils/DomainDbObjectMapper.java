/*
 * Builds one shared Orika mapper that copies data between domain objects and their database
 * objects, plus one DTO. Each classMap pairs two classes, and byDefault matches properties of the
 * same name. Orika class maps run in both directions, so each pairing converts either way
 * whichever class is listed first. The converters registered at the end apply to every pairing.
 * Callers use only INSTANCE, which is built once when the class loads.
 */
package com.fenrovex.utils;

import com.amazonaws.services.cognitoidentity.model.Credentials;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.ActionDbObject;
import com.fenrovex.db.domain.BillerDbObject;
import com.fenrovex.db.domain.ChallengeDepositDbObject;
import com.fenrovex.db.domain.ContactDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.CredentialsDbObject;
import com.fenrovex.db.domain.CustomerCommunicationDbObject;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.EmailAddressDbObject;
import com.fenrovex.db.domain.EmailNotificationDbObject;
import com.fenrovex.db.domain.FunFundDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.GoogleOAuthInfoDbObject;
import com.fenrovex.db.domain.HouseholdDbObject;
import com.fenrovex.db.domain.InAppCardNotificationDbObject;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.LeaseInformationDbObject;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.NotificationDBO;
import com.fenrovex.db.domain.NotificationSettingsDbObject;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PaymentEventDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.db.domain.PinDbObject;
import com.fenrovex.db.domain.PropertyInformationDbObject;
import com.fenrovex.db.domain.PushNotificationDbObject;
import com.fenrovex.db.domain.RecurrenceSchedule;
import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.db.domain.TextNotificationDbObject;
import com.fenrovex.db.domain.VendorCommunicationDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountBalance;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.Action;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.ChallengeDeposit;
import com.fenrovex.domain.common.Contact;
import com.fenrovex.domain.common.CouponResult;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.domain.common.FunFund;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.GoogleOAuthInfo;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Interval;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.LeaseInformation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.NotificationSettings;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PaymentEvent;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.Pin;
import com.fenrovex.domain.common.PropertyInformation;
import com.fenrovex.domain.common.SecuritySettings;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.EmailNotification;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.domain.customercommunication.PushNotification;
import com.fenrovex.domain.customercommunication.TextNotification;
import com.fenrovex.domain.dto.AccountPersonalInformationDto;

import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

/**
 * Holder for the shared facade. The private constructor prevents instances, so INSTANCE is the
 * only state.
 */
public class DomainDbObjectMapper {
  /**
   * Set once during class loading from the configured factory. getMapperFacade builds the factory,
   * so every class map and converter has to be registered in getMapperFactory before it returns.
   * Callers map with INSTANCE.map(source, Target.class).
   */
  public static MapperFacade INSTANCE = getMapperFactory().getMapperFacade();

  private DomainDbObjectMapper() {}

  /**
   * Creates a fresh factory and registers every pairing and converter. It is called only from the
   * INSTANCE initializer, so its result is used once.
   */
  private static MapperFactory getMapperFactory() {
    MapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();
    // Each line pairs a class with its counterpart. A property present in only one of the two
    // classes is left unset on the other side.
    mapperFactory.classMap(Money.class, MoneyDbObject.class).byDefault().register();
    mapperFactory.classMap(DeviceDbObject.class, Device.class).byDefault().register();
    mapperFactory.classMap(Account.class, AccountDbObject.class).byDefault().register();
    mapperFactory.classMap(AccountBalance.class, AccountBalanceDbObject.class).byDefault().register();
    mapperFactory.classMap(PhoneNumber.class, PhoneNumberDbObject.class).byDefault().register();
    mapperFactory.classMap(FundingPlan.class, FundingPlanDbObject.class).byDefault().register();
    mapperFactory.classMap(Biller.class, BillerDbObject.class).byDefault().register();
    mapperFactory.classMap(FunFund.class, FunFundDbObject.class).byDefault().register();
    mapperFactory.classMap(Household.class, HouseholdDbObject.class).byDefault().register();
    // The class names differ here, but only properties whose names match are copied between
    // Interval and RecurrenceSchedule.
    mapperFactory.classMap(Interval.class, RecurrenceSchedule.class).byDefault().register();
    mapperFactory.classMap(FundingInstance.class, FundingInstanceDbObject.class).byDefault().register();
    mapperFactory.classMap(SessionDbObject.class, Session.class).byDefault().register();
    mapperFactory.classMap(InstrumentDbObject.class, Instrument.class).byDefault().register();
    // This is the one explicit field pairing: PaymentDbObject.amount and Payment.preRoundUpAmount
    // are copied to each other. byDefault then adds the remaining same-named properties and leaves
    // out amount, which is already mapped.
    mapperFactory.classMap(PaymentDbObject.class, Payment.class).field("amount", "preRoundUpAmount").byDefault().register();
    mapperFactory.classMap(PaymentEventDbObject.class, PaymentEvent.class).byDefault().register();
    mapperFactory.classMap(VendorCommunicationDbObject.class, VendorCommunication.class).byDefault().register();
    mapperFactory.classMap(NotificationSettings.class, NotificationSettingsDbObject.class).byDefault().register();
    mapperFactory.classMap(LeaseInformation.class, LeaseInformationDbObject.class).byDefault().register();
    mapperFactory.classMap(Contact.class, ContactDbObject.class).byDefault().register();
    mapperFactory.classMap(PropertyInformation.class, PropertyInformationDbObject.class).byDefault().register();
    mapperFactory.classMap(SecuritySettings.class, SecuritySettingsDbObject.class).byDefault().register();
    mapperFactory.classMap(OtpRequest.class, OtpRequestDbObject.class).byDefault().register();
    // Credentials is the AWS Cognito Identity SDK model class imported above, not a domain class.
    // It is paired with the stored credentials object.
    mapperFactory.classMap(Credentials.class, CredentialsDbObject.class).byDefault().register();
    mapperFactory.classMap(Invitation.class, InvitationDbObject.class).byDefault().register();
    mapperFactory.classMap(EmailAddress.class, EmailAddressDbObject.class).byDefault().register();
    mapperFactory.classMap(Notification.class, NotificationDBO.class).byDefault().register();
    mapperFactory.classMap(ChallengeDeposit.class, ChallengeDepositDbObject.class).byDefault().register();
    mapperFactory.classMap(Pin.class, PinDbObject.class).byDefault().register();
    // This pairing targets a DTO rather than a database object, so the same facade also serves DTO
    // conversion.
    mapperFactory.classMap(AccountPersonalInformation.class, AccountPersonalInformationDto.class).byDefault().register();
    mapperFactory.classMap(GoogleOAuthInfo.class, GoogleOAuthInfoDbObject.class).byDefault().register();
    mapperFactory.classMap(CouponResult.class, CouponDbObject.class).byDefault().register();
    // Nested notification objects, such as the in-app card that the card converter reads, are
    // mapped through the notification class maps that follow.
    mapperFactory.classMap(CustomerCommunication.class, CustomerCommunicationDbObject.class).byDefault().register();
    mapperFactory.classMap(Action.class, ActionDbObject.class).byDefault().register();
    mapperFactory.classMap(EmailNotification.class, EmailNotificationDbObject.class).byDefault().register();
    mapperFactory.classMap(InAppCardNotification.class, InAppCardNotificationDbObject.class).byDefault().register();
    mapperFactory.classMap(PushNotification.class, PushNotificationDbObject.class).byDefault().register();
    mapperFactory.classMap(TextNotification.class, TextNotificationDbObject.class).byDefault().register();

    // Converters go on the factory before getMapperFacade builds it. Orika then picks them by
    // source and destination type in every class map above, not in one pairing alone.
    mapperFactory.getConverterFactory().registerConverter(new StringToDateTimeConverter());
    mapperFactory.getConverterFactory().registerConverter(new LocalDateConverter());
    mapperFactory.getConverterFactory().registerConverter(new LongToDateTimeConverter());
    // With this converter, a DateTime property mapped onto a Long property becomes epoch
    // milliseconds. For example, one second after the epoch becomes 1000L.
    mapperFactory.getConverterFactory().registerConverter(new DateTimeToLong());
    // DateTime-to-DateTime properties are rebuilt as new DateTime objects for the same instant,
    // and null stays null.
    mapperFactory.getConverterFactory().registerConverter(new DateTimeToDateTimeConverter());
    // CachedDateTimeZone properties are converted with CachedDateTimeZone.forZone, so the
    // destination gets a cached wrapper for the same zone.
    mapperFactory.getConverterFactory().registerConverter(new DateTimeZoneConverter());
    mapperFactory.getConverterFactory().registerConverter(new PriorityToIntegerConverter());

    // Calling getMapperFacade on the returned factory finalizes all of these registrations.
    return mapperFactory;
  }
}
