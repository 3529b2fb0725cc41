/*
 * Builds one shared Orika mapper that copies data between the API's Dto types and the domain
 * types. getMapperFactory registers a class map for each type pair. Explicit field calls pair
 * properties whose names differ, and byDefault pairs the rest by identical name. It then adds
 * custom converters. The static INSTANCE is created from that factory once, when the class is
 * loaded, and callers map through it, e.g. INSTANCE.map(accountDto, Account.class). A new type
 * pair or a renamed property has to be registered in getMapperFactory to be mapped.
 */
package com.fenrovex.utils;

import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.Contact;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.GoogleOAuthInfo;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.LeaseInformation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.NotificationSettings;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.Pin;
import com.fenrovex.domain.common.PropertyInformation;
import com.fenrovex.domain.common.PublicBiller;
import com.fenrovex.domain.common.SecuritySettings;
import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.BadgeUpdate;
import com.fenrovex.domain.common.gamification.EarningBadge;
import com.fenrovex.domain.common.gamification.GameUpdate;
import com.fenrovex.domain.common.gamification.GamificationProfile;
import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.domain.common.gamification.LeaderBoards;
import com.fenrovex.domain.common.gamification.PointConversionRequest;
import com.fenrovex.domain.common.gamification.PointConversionResponse;
import com.fenrovex.domain.common.gamification.PointUpdate;
import com.fenrovex.domain.common.gamification.Reward;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.customercommunication.Action;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.domain.dto.AccountPersonalInformationDto;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.domain.dto.ActionDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillerDto;
import com.fenrovex.domain.dto.CardDto;
import com.fenrovex.domain.dto.ContactDto;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.FriendListDto;
import com.fenrovex.domain.dto.GoogleOAuthInfoDto;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.LeaseInformationDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.NotificationDto;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.domain.dto.PhoneNumberDto;
import com.fenrovex.domain.dto.PinDto;
import com.fenrovex.domain.dto.PropertyInformationDto;
import com.fenrovex.domain.dto.Recipient;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.domain.dto.gamification.BadgeDto;
import com.fenrovex.domain.dto.gamification.BadgeUpdateDto;
import com.fenrovex.domain.dto.gamification.EarnedBadgeDto;
import com.fenrovex.domain.dto.gamification.EarningBadgeDto;
import com.fenrovex.domain.dto.gamification.GameUpdateDto;
import com.fenrovex.domain.dto.gamification.GamificationProfileDto;
import com.fenrovex.domain.dto.gamification.LeaderBoardDto;
import com.fenrovex.domain.dto.gamification.LeaderBoardsDto;
import com.fenrovex.domain.dto.gamification.PointConversionRequestDto;
import com.fenrovex.domain.dto.gamification.PointConversionResponseDto;
import com.fenrovex.domain.dto.gamification.PointUpdateDto;
import com.fenrovex.domain.dto.gamification.RewardDto;
import com.fenrovex.domain.dto.gamification.StatusDto;
import com.fenrovex.notification.service.impl.ButtonDto;

import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

/*
 * Map domain classes to Dtos.
 */
public class DtoDomainMapper {

    /**
     * Private, so the class is never instantiated and is used only through the static INSTANCE.
     */
    private DtoDomainMapper() {
    }

    /**
     * Initialised during class loading, so every class map and converter is registered before any
     * caller can use the facade. The factory itself is not kept, so all configuration has to live
     * in getMapperFactory.
     */
    public static final MapperFacade INSTANCE = getMapperFactory().getMapperFacade();

    /**
     * Creates a fresh factory on each call; being private, it is called only from the INSTANCE
     * initialiser, so configuration runs once.
     */
    private static MapperFactory getMapperFactory() {
        // With Orika, each classMap below is bidirectional by default, so one registration serves
        // both Dto-to-domain and domain-to-Dto mapping.
        MapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();

        // The names differ, so these properties are paired by hand:
        // AccountDto.encryptedEmailAddress fills Account.emailAddress and back, and
        // termsAndConditionsVersion pairs with acceptedTermsAndConditionsVersion. byDefault then
        // copies the other properties that share a name on both sides.
        mapperFactory.classMap(AccountDto.class, Account.class)
                .field("termsAndConditionsVersion", "acceptedTermsAndConditionsVersion")
                .field("encryptedEmailAddress", "emailAddress").field("otherEncryptedEmailAddresses", "otherEmailAddresses").byDefault().register();

        mapperFactory.classMap(AccountPublicViewDto.class, AccountPublicView.class).byDefault().register();
        mapperFactory.classMap(PhoneNumberDto.class, PhoneNumber.class).byDefault().register();
        // Amount.currencyCode pairs with Money.currency; byDefault alone would leave the currency
        // unset, since it only matches identical names.
        mapperFactory.classMap(Amount.class, Money.class).field("currencyCode", "currency").byDefault().register();
        // A BillDto is the Dto side of a FundingPlan: baseAmount maps to amount, accountHolder to
        // manager, recurranceSchedules to instanceIntervals and invoices to fundingInstances.
        // Orika maps nested values through whichever registered maps or converters match their
        // types.
        mapperFactory.classMap(BillDto.class, FundingPlan.class).field("baseAmount", "amount").field("displayName", "name")
                .field("accountHolder", "manager").field("recurranceSchedules", "instanceIntervals").field("invoices", "fundingInstances").byDefault().register();
        mapperFactory.classMap(Recipient.class, Biller.class).field("recipientAddress", "address").byDefault().register();
        mapperFactory.classMap(Login.class, com.fenrovex.domain.common.Login.class).byDefault().register();
        // Device keeps app and web details under prefixed names, so each DeviceIdentifier property
        // is paired by hand, e.g. model with appDeviceModel and encryptedIpAddress with
        // webEncryptedIpAddress.
        mapperFactory.classMap(DeviceIdentifier.class, Device.class).field("cellNetwork", "appDeviceCellNetwork")
                .field("encryptedIMSI", "appDeviceEncryptedIMSI").field("encryptedIpAddress", "webEncryptedIpAddress")
                .field("manufacturer", "appDeviceManufacturer").field("model", "appDeviceModel").field("id", "id").byDefault().register();
        // Session.accountDto pairs with the domain session's account, so the nested account is
        // converted through the AccountDto to Account map registered above.
        mapperFactory.classMap(Session.class, com.fenrovex.domain.common.Session.class).field("sessionId", "currentSessionId")
                .field("accountDto", "account").byDefault().register();

        // displayName maps to name, the same renaming used for BillDto, and the roommate and bill
        // lists map to the household's account and fundingPlan lists.
        mapperFactory.classMap(HouseholdDto.class, Household.class)
                .field("roommates", "accounts")
                .field("pendingRoommates", "pendingAccounts")
                .field("bills", "fundingPlans")
                .field("displayName", "name")
                .field("tagLine", "tagline")
                .byDefault().register();

        // Only the creation timestamp's property name differs between PaymentDto and Payment.
        mapperFactory.classMap(PaymentDto.class, Payment.class).field("createdOnTimestamp", "createdTimestamp").byDefault().register();
        mapperFactory.classMap(LeaseInformationDto.class, LeaseInformation.class).byDefault().register();
        mapperFactory.classMap(ContactDto.class, Contact.class).byDefault().register();
        mapperFactory.classMap(InstrumentDto.class, Instrument.class).byDefault().register();

        // Gamification
        mapperFactory.classMap(BadgeDto.class, Badge.class).byDefault().register();
        mapperFactory.classMap(GameUpdateDto.class, GameUpdate.class).byDefault().register();
        mapperFactory.classMap(BadgeUpdateDto.class, BadgeUpdate.class).byDefault().register();
        mapperFactory.classMap(EarnedBadgeDto.class, EarnedBadgeDto.class).byDefault().register();
        mapperFactory.classMap(EarningBadgeDto.class, EarningBadge.class).byDefault().register();
        mapperFactory.classMap(GamificationProfileDto.class, GamificationProfile.class).byDefault().register();
        mapperFactory.classMap(StatusDto.class, Status.class).byDefault().register();
        mapperFactory.classMap(LeaderBoardDto.class, LeaderBoard.class).byDefault().register();
        // The nested State classes get their own class maps, so LeaderBoardDto.StateDto and
        // LeaderBoard.State map to each other by matching names.
        mapperFactory.classMap(LeaderBoardDto.StateDto.class, LeaderBoard.State.class).byDefault().register();
        mapperFactory.classMap(LeaderBoardsDto.class, LeaderBoards.class).byDefault().register();
        mapperFactory.classMap(LeaderBoardsDto.StateDto.class, LeaderBoards.State.class).byDefault().register();
        mapperFactory.classMap(RewardDto.class, Reward.class).byDefault().register();
        mapperFactory.classMap(PointConversionRequestDto.class, PointConversionRequest.class).byDefault().register();
        mapperFactory.classMap(PointConversionResponseDto.class, PointConversionResponse.class).byDefault().register();
        mapperFactory.classMap(PointUpdateDto.class, PointUpdate.class).byDefault().register();

        mapperFactory.classMap(AccountNotificationSettings.class, NotificationSettings.class).byDefault().register();

        mapperFactory.classMap(PropertyInformationDto.class, PropertyInformation.class).byDefault().register();
        mapperFactory.classMap(SecuritySettingsDto.class, SecuritySettings.class).field("authorizationType", "additionalAuthorizationType").byDefault().register();

        mapperFactory.classMap(ActionDto.class, Action.class).byDefault().register();
        mapperFactory.classMap(CredentialsDto.class, Credentials.class).byDefault().register();


        // The domain type comes first here, unlike most pairs; the map is bidirectional, so
        // FriendList and FriendListDto still convert either way.
        mapperFactory.classMap(FriendList.class, FriendListDto.class).byDefault().register();

        // Notification.message pairs with NotificationDto.payload, with the domain type given
        // first.
        mapperFactory.classMap(Notification.class, NotificationDto.class).field("message", "payload").byDefault().register();

        mapperFactory.classMap(PinDto.class, Pin.class).byDefault().register();
        mapperFactory.classMap(AccountPersonalInformationDto.class, AccountPersonalInformation.class).byDefault().register();
        mapperFactory.classMap(GoogleOAuthInfoDto.class, GoogleOAuthInfo.class).byDefault().register();
        // Maps the stored ButtonDbObject to the notification ButtonDto by matching property names.
        mapperFactory.classMap(ButtonDbObject.class,ButtonDto.class).byDefault().register();
        mapperFactory.classMap(CardDto.class, InAppCardNotification.class).byDefault().register();
        // ActionDto is mapped to two different Action classes, the customer-communication one and
        // this common one; Orika picks the map from the destination type the caller asks for.
        mapperFactory.classMap(ActionDto.class, com.fenrovex.domain.common.Action.class).byDefault().register();

        // PublicBiller
        mapperFactory.classMap(BillerDto.class, PublicBiller.class).byDefault().register();
        mapperFactory.classMap(PaymentDto.Type.class, Payment.Type.class).byDefault().register();

        // converters
        mapperFactory.getConverterFactory().registerConverter(new StringToDateTimeConverter());
        // Converters are added to the same factory before the facade is built. Orika applies one
        // to a value whose source and destination types match what the converter declares.
        mapperFactory.getConverterFactory().registerConverter(new DateTimeToDateTimeConverter());
        mapperFactory.getConverterFactory().registerConverter(new DateTimeZoneConverter());
        mapperFactory.getConverterFactory().registerConverter(new LongToDateTimeConverter());
        mapperFactory.getConverterFactory().registerConverter(new LocalDateConverter());
        mapperFactory.getConverterFactory().registerConverter(new PaymentDtoToPaymentConverter());
        mapperFactory.getConverterFactory().registerConverter(new CustomerCommunicationToCardDtoConverter());


        // Returned unbuilt; the getMapperFacade call on it builds the mapper.
        return mapperFactory;
    }

}
