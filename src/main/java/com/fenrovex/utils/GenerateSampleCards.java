/*
 * Builds a sample set of notification cards, one per customer-communication type, for a principal,
 * but only when the environment is LOCAL or DEV; anywhere else the returned container is empty.
 * generateCards drives the whole process. It first creates fixtures through the injected services:
 * a bill with one full split rule, a second account, card and bank instruments, a household and
 * several payments. It then passes these to private generate methods, each of which fills one
 * communication builder and maps it to a CardDto through convert. The order of the fixtures
 * matters, because later cards read ids, split rules and names from objects created earlier.
 */
package com.fenrovex.utils;

import com.fenrovex.bills.service.BillService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.type.AddABill;
import com.fenrovex.domain.customercommunication.type.AddAGroup;
import com.fenrovex.domain.customercommunication.type.AddAPaymentOption;
import com.fenrovex.domain.customercommunication.type.AddEmailAddress;
import com.fenrovex.domain.customercommunication.type.AddPromoCode;
import com.fenrovex.domain.customercommunication.type.BadgeEarned;
import com.fenrovex.domain.customercommunication.type.BillCanceled;
import com.fenrovex.domain.customercommunication.type.BillDueAndPaid;
import com.fenrovex.domain.customercommunication.type.BillEdited;
import com.fenrovex.domain.customercommunication.type.BillInvitation;
import com.fenrovex.domain.customercommunication.type.BillPaymentSent;
import com.fenrovex.domain.customercommunication.type.BillSplitRuleEdited;
import com.fenrovex.domain.customercommunication.type.CardAboutToExpire;
import com.fenrovex.domain.customercommunication.type.CardExpired;
import com.fenrovex.domain.customercommunication.type.FundingRequest;
import com.fenrovex.domain.customercommunication.type.GroupMemberJoined;
import com.fenrovex.domain.customercommunication.type.GroupMemberLeft;
import com.fenrovex.domain.customercommunication.type.GroupMembershipRequest;
import com.fenrovex.domain.customercommunication.type.GroupNoteUpdated;
import com.fenrovex.domain.customercommunication.type.InviteFriends;
import com.fenrovex.domain.customercommunication.type.NewInvoiceAmount;
import com.fenrovex.domain.customercommunication.type.NudgeBillProposedMember;
import com.fenrovex.domain.customercommunication.type.P2PIncomingMoney;
import com.fenrovex.domain.customercommunication.type.P2PMoneyRequest;
import com.fenrovex.domain.customercommunication.type.P2PNudgeRequest;
import com.fenrovex.domain.customercommunication.type.P2PNudgeSent;
import com.fenrovex.domain.customercommunication.type.P2PRecipientAccepted;
import com.fenrovex.domain.customercommunication.type.P2PRecipientDeclinedMoney;
import com.fenrovex.domain.customercommunication.type.P2PRequestDeclined;
import com.fenrovex.domain.customercommunication.type.P2PRequestPaid;
import com.fenrovex.domain.customercommunication.type.SetPin;
import com.fenrovex.domain.customercommunication.type.Survey;
import com.fenrovex.domain.customercommunication.type.VerifyBankAccount;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillDtoStatusEnum;
import com.fenrovex.domain.dto.CardContainerDto;
import com.fenrovex.domain.dto.CardDto;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.NewSplitRuleDto;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.domain.dto.PhoneNumberDto;
import com.fenrovex.domain.dto.Recipient;
import com.fenrovex.domain.dto.Schedule;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.domain.dto.SplitRuleDto;
import com.fenrovex.groups.service.GroupService;
import com.fenrovex.instruments.service.InstrumentService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Holds the five services that create fixtures and one Random used for generated phone strings. An
 * instance can serve many calls, and each generateCards call creates a new bill, a new second
 * account, new instruments, a new household and new payments rather than reusing earlier ones.
 */
public class GenerateSampleCards {

    private final BillService billService;
    private final SessionService  sessionService;
    private final InstrumentService instrumentService;
    private final GroupService groupService;
    private final PaymentService paymentService;
    /**
     * This field is not final and is seeded once in the constructor. generateRandomNumber is its
     * only reader, so every phone string of an instance comes from this one sequence.
     */
    private Random random;
    
    @Inject
    public GenerateSampleCards(BillService billService, SessionService sessionService, InstrumentService instrumentService,
	    GroupService groupService, PaymentService paymentService) {
	this.billService = billService;
	this.sessionService = sessionService;
	this.instrumentService = instrumentService;
	this.groupService = groupService;
	this.paymentService = paymentService;
	// The seed is the millisecond value of DateTimeUtil.nowUtc(). Two instances built in the same
	// millisecond therefore produce the same sequence of phone strings.
	random = new Random(DateTimeUtil.nowUtc().getMillis());
    }
    
    /**
     * Outside LOCAL and DEV, the returned list is empty. Inside them, the list holds one entry per
     * generate call that runs, in call order. Generators that find no split rule for the account
     * add null. A P2P card whose createPayment throws NotificationServiceException is skipped. Any
     * other exception leaves the method without returning a container, and fixtures saved before
     * that point stay saved.
     */
    public CardContainerDto generateCards(PrincipalEntity pe) { 
	List<CardDto> cards = Lists.newArrayList();
	// Every fixture below writes through the services, so this check is the only thing that keeps
	// the method from creating bills, accounts, instruments and payments in other environments.
	if(Environment.LOCAL.equals(EnvironmentHelper.getEnvironment()) || Environment.DEV.equals(EnvironmentHelper.getEnvironment())){
	    // The domain Account built from the principal's account DTO is the recipient of every card
	    // except the set-PIN card.
	    Account account  = Account.fromDtoObject(pe.getAccount());
	    //add Add a bill card
	    cards.add(generateAddABill(account));
	    //Add a goroup card
	    cards.add(generateAddAGroup(account));
	    //add payment option
	    cards.add(generateAddPaymentOption(account));
	    //add add email address
	    cards.add(generateAddEmailAddress(account));
	    //add promo code
	    cards.add(generateAddPromo(account));
	    //add badge earned
	    cards.add(generateBadgeEarned(account));
	    //create a bill to help generate other cards
	    BillDto sampleBill = createBill(pe);
	    //Add bill canceled card
	    cards.add(generateBillCanceled(account, sampleBill));
	    //Add bill due and paid
	    cards.add(generateBillDueAndPaid(account, sampleBill));
	    //add bill edited
	    cards.add(generateBillEdited(account, sampleBill));
	    //create a second user for certain cards
	    Session newSession = sessionService.createAccount(createAccountRequestPayload());
	    // The second account is taken from the DTO inside the new session. It plays the inviter,
	    // the group member, the requester and the P2P counterparty. Its session is reused further
	    // down to save a card instrument that belongs to that user.
	    Account inviterAccount = Account.fromDtoObject(newSession.getAccountDto());
	    //add Bill invitation
	    cards.add(generateBillInvitation(account, sampleBill, inviterAccount));
	    //add bill payment sent
	    cards.add(generateBillPaymentSent(account, sampleBill));
	    //add split rule edited
	    cards.add(generateBillSplitRuleEdited(account, sampleBill));
	    // One saved card instrument serves three roles: the about-to-expire card, the expired
	    // card, and the funding source of the principal's own payment. Its id must therefore exist
	    // before that funding payment is built.
	    InstrumentDto card = createInstrument(pe);
	    //add credit card about to expire
	    cards.add(generateCardAboutToExpire(account, card));
	    // add credit card expired
	    cards.add(generateCardExpired(account, card));
	    //add funding request
	    cards.add(generateFundingRequest(account));
	    //create a sample household
	    HouseholdDto household = new HouseholdDto();
	    household.setDisplayName("Household");
	    // The local household is replaced by the DTO that createHousehold returns. The group cards
	    // read the id and display name from this saved household, so it must be assigned before
	    // them.
	    household = groupService.createHousehold(pe, household);
	    //create a sample group member joined card
	    cards.add(generateGroupMemberJoined(account, inviterAccount, household));
	    //genare a group member left card
	    cards.add(generateGroupMemberLeft(account, inviterAccount, household));
	    //generate a group membership request card
	    cards.add(generateGroupMembershipRequest(account, household, inviterAccount));
	    //generate a group note update card
	    cards.add(generateGroupNoteUpdate(account, household));
	    //generate a invite friends card
	    cards.add(generateInviteFriends(account));
	    //generate a new invoice amount card
	    cards.add(generateNewInvoiceAmount(account, sampleBill));
	    //generate a nudge bill member card
	    cards.add(generateNudgeBillMember(account, inviterAccount, sampleBill));
	    //generate a setup pin card
	    cards.add(generateSetPinCard(inviterAccount));
	    //generate a survey card
	    cards.add(generateSurveyCard(account));
	    //create bank account instrument
	    InstrumentDto bankAccount = createBankAccountInstrument(pe);
	    //genrerate verify bank account card
	    cards.add(generateVerifyBankAccout(account, bankAccount));
	    //create a new payment to fund the account
	    PaymentDto accountFundingPayment = new PaymentDto();
	    // These funding payments add no card, and their result is discarded. They are created
	    // before the P2P payments that move money between the two accounts.
	    accountFundingPayment.setBaseAmount(new Amount(10000000L));
	    accountFundingPayment.setStatus(PaymentDto.Status.INITIATED);
	    accountFundingPayment.setPayOnTimestamp(DateTimeUtil.nowUtc());
	    // Funding comes from the principal's card instrument and is paid to the principal's own
	    // account, so the source and the destination belong to the same user.
	    accountFundingPayment.setFundingInstrumentId(card.getId());
	    accountFundingPayment.setPayToDotComAccountId(account.getId());
	    try {
		// createPayment runs as the principal's account. A NotificationServiceException is
		// discarded and generation continues; any other exception leaves generateCards.
		paymentService.createPayment(account.toDto(), accountFundingPayment);
	    } catch (NotificationServiceException e) {
	    }
     	    //create a new payment to fund account of second user
	    InstrumentDto inviterCard = createInstrument(new PrincipalEntity(newSession));
	    // The inviter's card was saved under a PrincipalEntity built from the session that
	    // createAccount returned. It therefore belongs to the second account and funds that
	    // account here.
	    PaymentDto inviterFundingPayment = new PaymentDto();
	    inviterFundingPayment.setBaseAmount(new Amount(10000000L));
	    inviterFundingPayment.setStatus(PaymentDto.Status.INITIATED);
	    inviterFundingPayment.setPayOnTimestamp(DateTimeUtil.nowUtc());
	    inviterFundingPayment.setFundingInstrumentId(inviterCard.getId());
	    inviterFundingPayment.setPayToDotComAccountId(inviterAccount.getId());
	    try {
		paymentService.createPayment(inviterAccount.toDto(), inviterFundingPayment);
	    } catch (NotificationServiceException e) {
	    }
	    //create a new payment pushing money to the first account
	    PaymentDto incomingP2P = new PaymentDto();
	    // Each P2P payment uses 10000. That is one thousandth of the 10000000 used for each
	    // funding payment.
	    incomingP2P.setBaseAmount(new Amount(10000L));
	    // Only the payee is set here, and the payment is created as the inviter's account. The
	    // principal is the receiving side of this transfer.
	    incomingP2P.setPayToDotComAccountId(account.getId());
	    incomingP2P.setStatus(PaymentDto.Status.INITIATED);
	    incomingP2P.setPayOnTimestamp(DateTimeUtil.nowUtc());
	    try {
		// incomingP2P is reassigned to the payment that createPayment returns.
		// generateP2PIncomingMoney then reads the id assigned by the service and the stored base
		// amount. The card is added only when createPayment returns normally.
		incomingP2P = paymentService.createPayment(inviterAccount.toDto(), incomingP2P);
		CardDto incomingP2PCard = generateP2PIncomingMoney(account, incomingP2P, inviterAccount);
		cards.add(incomingP2PCard);
	    } catch (NotificationServiceException e) {
	    }
	    // make a request for money from the second account
	    PaymentDto moneyRequest = new PaymentDto();
	    moneyRequest.setBaseAmount(new Amount(10000L));
	    // Both ends are set on this payment: it is paid to the inviter from the principal's
	    // account, and it is created as the inviter. The money-request card then names the inviter
	    // as the requesting user.
	    moneyRequest.setPayToDotComAccountId(inviterAccount.getId());
	    moneyRequest.setSourceDotComAccountId(account.getId());
	    moneyRequest.setStatus(PaymentDto.Status.INITIATED);
	    moneyRequest.setPayOnTimestamp(DateTimeUtil.nowUtc());
	    try {
		moneyRequest = paymentService.createPayment(inviterAccount.toDto(), moneyRequest);
		cards.add(generateP2PMoneyRequest(account, moneyRequest, inviterAccount));
	    } catch (NotificationServiceException e) {
	    }
	    // send money to a user requesting it
	    PaymentDto sendMoneyRequest = new PaymentDto();
	    // This is the reverse of the previous request: it is paid to the principal from the
	    // inviter and created as the principal's account. Status and pay-on timestamp are not set
	    // on this payment or on sendMoney, so both keep PaymentDto's defaults.
	    sendMoneyRequest.setBaseAmount(new Amount(10000L));
	    sendMoneyRequest.setPayToDotComAccountId(account.getId());
	    sendMoneyRequest.setSourceDotComAccountId(inviterAccount.getId());
	    try {
		// The returned payment replaces sendMoneyRequest. The request-declined and request-paid
		// cards, built after this try, read the same variable. If createPayment throws, they get
		// the locally built object instead, with no service-assigned id.
		sendMoneyRequest = paymentService.createPayment(account.toDto(), sendMoneyRequest);
		cards.add(generateP2PNudgeRequest(account, sendMoneyRequest, inviterAccount));
	    } catch (NotificationServiceException e) {
	    }
	    // nudge a user to send money
	    PaymentDto sendMoney = new PaymentDto();
	    sendMoney.setBaseAmount(new Amount(10000L));
	    sendMoney.setPayToDotComAccountId(inviterAccount.getId());
	    try {
		// As with sendMoneyRequest, sendMoney holds the saved payment only if createPayment
		// returned. Otherwise the recipient cards below read the object built on the lines above.
		sendMoney = paymentService.createPayment(account.toDto(), sendMoney);
		cards.add(generateP2PNudgeSent(account, sendMoney, inviterAccount));
	    } catch (NotificationServiceException e) {
	    }
	    // These four cards are added outside the try blocks, so they are built even when the
	    // matching createPayment threw. Each reads its amount and payment id from whatever the
	    // variable holds at this point.
	    cards.add(generateP2PRecipientAccepted(account, sendMoney, inviterAccount));
	    cards.add(generateP2PRecipientDeclinedMoney(account, sendMoney, inviterAccount));
	    cards.add(generateP2PRequestDeclined(account, sendMoneyRequest, inviterAccount));
	    cards.add(generateP2PRequestPaid(account, sendMoneyRequest, inviterAccount));
	}
	// On a normal return the container is always new and non-null. Its cards are the list above,
	// which is empty outside LOCAL and DEV.
	CardContainerDto container = new CardContainerDto();
	container.setCards(cards);
	return container; 
    }
    

    /**
     * Builds the sign-up Login for the second account. The stored hash comes from
     * HmacSignature.generateSignature, called with the fixed password, the bytes of the salt
     * string, and the value StaticSecurityServiceImpl.decryptFromSymmetricKey returns for
     * SessionServiceImpl.getHashAlgorithm(). The salt string is stored next to the hash, so the
     * two must stay a matching pair.
     */
    private Login createAccountRequestPayload() {
	String loginSalt = "salt";		
	String plainTextPassword = "password"; 
	String hashOfPassword =	HmacSignature.generateSignature(plainTextPassword, loginSalt.getBytes(), StaticSecurityServiceImpl.decryptFromSymmetricKey(SessionServiceImpl.getHashAlgorithm()));
	CredentialsDto creds = new CredentialsDto();
	creds.setEncryptedSalt(loginSalt);
	creds.setEncryptedHashedPassword(hashOfPassword);
	
	PhoneNumberDto phoneNumber = new PhoneNumberDto();
	// The phone string comes from generateRandomNumber, for example "$550000". Separate calls
	// therefore give each new account a different value, except for chance repeats among the
	// 900000 possible numbers.
	phoneNumber.setEncryptedPhoneNumber("" + generateRandomNumber());
	phoneNumber.setType(PhoneNumberDto.Type.MOBILE);
	phoneNumber.setVerified(false);
	
	AccountDto account = new AccountDto();
	// Terms are marked accepted with a version string. The name fields and the display name are
	// fixed, so every generated second account shows the same name.
	account.setAcceptedTermsAndConditions(true);
	account.setAvatarUrl("/test");
	account.setDisplayName("name");
	account.setPrimaryPhoneNumber(phoneNumber);
	account.setTermsAndConditionsVersion("1.0");
	account.setEncryptedFirstName("Jane");
	account.setEncryptedLastName("Doe");
	
	Login l = new Login();
	// The session secret and the last device argument are random UUIDs. Each call therefore yields
	// a distinct login, even though the other device fields are fixed.
	l.setSessionSecret(UUID.randomUUID().toString());
	l.setAccount(account);
	l.setCredentials(creds);
	l.setCouponCode("test12345");
	// DeviceIdentifier is built positionally, with nulls in the unused slots, status UNKNOWN and
	// device type APP. Most of the slots are strings, so the compiler will not catch reordered
	// arguments; keep them in the constructor's order.
	l.setDevice(new DeviceIdentifier(null, 
					 "device", 
					null, 
					null, 
					DeviceIdentifier.Status.UNKNOWN, 
					DeviceIdentifier.DeviceType.APP, 
					"samsung", 
					"htc", 
					"h340u81309u12kh53lj4", 
					"verizon", 
					"kh2408712309u34h32",
					UUID.randomUUID().toString()
					));
	return l;
    }


    /**
     * Saves a bank-account instrument for the principal, with fixed holder and number fields and
     * orderOfUse 0. The id of the returned DTO is what the verify-bank-account card points at.
     */
    private  InstrumentDto createBankAccountInstrument(PrincipalEntity pe) {
	BankAccountInstrument bai = new BankAccountInstrument.Builder()
        	.accountHolderName("test")
        	.displayName("display name")
        	.encryptedAccountNumber("blob1234")
        	.encryptedRoutingNumber("blobl")
        	.orderOfUse(0)
        	.build();
	return instrumentService.saveBankAccountInstrument(pe, bai);
    }
    
    /**
     * Saves a VISA credit card for the given principal, with a billing address from createAddress.
     * generateCards calls it once for the principal and once for the second account, so each gets
     * its own instrument and id. The account mask of the returned DTO becomes last4 on the expiry
     * cards.
     */
    private InstrumentDto createInstrument(PrincipalEntity pe) {
	CardInstrument cardInstrument = new CardInstrument.Builder()
	            .accountHoulderName("test")
	            .cardType(CardInstrument.CardType.VISA)
	            .displayName("visa")
	            .encryptedCardNumber("5454545454545454")
	            .encryptedCVV("123")
	            .expMonth(12)
	            .expYear(2016)
	            .type(CardInstrument.Type.CREDIT_CARD)
	            .orderOfUse(0)
	            .billingAddress(createAddress())
	            .build();
	return instrumentService.saveCardInstrument(pe, cardInstrument);
    }
    
    /**
     * This method is public and keeps no state. It returns a new AddressDto on every call, so
     * changing one instrument's address never affects another's.
     */
    public AddressDto createAddress(){
        AddressDto address = new AddressDto();
        address.setAddress1("123 Sample Street");
        address.setCity("Fort Collins");
        address.setState("CO");
        address.setZipCode("80525");
        return  address;
    }
    
    /**
     * Builds the bill that the bill cards depend on, in four ordered steps. It saves the sample,
     * attaches a pending split rule covering the whole bill, patches the status to PENDING, and
     * then reads the bill back. The caller gets the bill as read back, because the DTO from
     * createBill was returned before the split rule and the status change existed. The generators
     * later search getSplitRules() of this bill for the principal's rule.
     */
    private BillDto createBill(PrincipalEntity pe) {
	BillDto sampleBill = createUnsavedBillSample(pe, false);
	sampleBill = billService.createBill(pe, sampleBill);
	// The fee is read from the saved bill, because the sample sets none. The split amount is base
	// plus fee in the units getAmountAsMicros returns. For example, 50000000 plus a fee of 500000
	// gives 50500000, the amount for the 100 percent share.
	Amount splitRuleAmount = new Amount(sampleBill.getBaseAmount().getAmountAsMicros() + sampleBill.getFee().getAmountAsMicros());
	NewSplitRuleDto splitRule = new NewSplitRuleDto();
	splitRule.setPercentage(100.00);
	splitRule.setAmount(splitRuleAmount);
	// Only this one split rule is saved, so the account-matching loops in the generators can find
	// at most this rule on the bill.
	billService.savePendingSplitRule(pe, sampleBill.getId(), splitRule);
	BillDto update = new BillDto();
	update.setStatus(BillDtoStatusEnum.PENDING);
	// The patch DTO carries only a status. Every other field of update is left unset.
	billService.patchBill(pe, sampleBill.getId(), update);
	return billService.getBill(pe, sampleBill.getId());
    }
 
    /**
     * Returns a "$"-prefixed six-digit string. nextFloat() is in [0, 1), so the truncated product
     * runs from 0 to 899999 and the sum from 100000 to 999999. For example, nextFloat() = 0.25
     * gives 225000 + 100000, which yields "$325000".
     */
    private String generateRandomNumber(){
        return "$" +  (100000 + (long)(random.nextFloat() * 900000));
    }
    
    /**
     * Builds a bill that is not yet saved: its amount varies, it has one MONTHLY schedule with the
     * argument 30, it starts now and ends a year later, and it is payable to a fixed recipient.
     * isFunFund is passed through, and createBill passes false; the template flag is always false.
     * The recipient phone is marked BUSINESS and verified, and its string comes from
     * generateRandomNumber.
     */
    private BillDto createUnsavedBillSample(PrincipalEntity pe, boolean isFunFund){
        List<Schedule> recurrenceSchedules = new ArrayList<>();
        Schedule schedule = new Schedule(Schedule.IntervalType.MONTHLY, 30);
        recurrenceSchedules.add(schedule);
        Recipient billRecipient = null;
        PhoneNumberDto phoneNumber = new PhoneNumberDto();
        phoneNumber.setEncryptedPhoneNumber("" + generateRandomNumber());
        phoneNumber.setType(PhoneNumberDto.Type.BUSINESS);
        phoneNumber.setVerified(true);
        AddressDto address = new AddressDto.Builder()
                                       .address1("10 pizza way")
                                       .address2("unit 10")
                                       .city("fort collins")
                                       .name("Pizza Co")
                                       .poBoxOrUnit("unit 10")
                                       .state("CO")
                                       .zipCode("80525")
                                       .build();
        // generateBillPaymentSent later reads getEncryptedPayToName() from the saved bill's
        // recipient and shows it as the biller name.
        billRecipient = new Recipient("pizza co", phoneNumber, address, "12345");
        
        BillDto bill = new BillDto()
            .setAmountVaries(true)
            .setBaseAmount(new Amount(50000000L))
            .setBillRecipient(billRecipient)
            .setDisplayName("pizza")
            .setEndingTimestamp(new DateTime().plusYears(1))
            .setRecurranceSchedules(recurrenceSchedules)
            .setStartingTimestamp(new DateTime())
            .setIsFunFund(isFunFund)
            .setIsFunFundTemplate(false)
            .setEncryptedCustomerName("awef");
        return bill;
    }
    
    
    /**
     * Each simple generator sets the recipient account and a fresh random UUID as idempotency key,
     * then maps the result through convert. Two generated cards therefore never share a key.
     */
    private CardDto generateAddABill(Account account) {
	AddABill addABill = new AddABill.Builder()
	    .account(account)
	    .idempotencyKey(UUID.randomUUID().toString())
	    .build();	
	return convert(addABill);
    }
    
    private CardDto generateAddAGroup(Account account) {
	AddAGroup groupAdd = new AddAGroup.Builder()
	    .account(account)
	    .idempotencyKey(UUID.randomUUID().toString())
	    .build();	
        return convert(groupAdd);
    }
    
    private CardDto generateAddPaymentOption(Account account) {
	AddAPaymentOption pmtOption = new AddAPaymentOption.Builder()
	    .account(account)
	    .idempotencyKey(UUID.randomUUID().toString())
	    .build();
        return convert(pmtOption);
    }

    private CardDto generateAddEmailAddress(Account account){
	AddEmailAddress emailAddress = new AddEmailAddress.Builder()
	    .account(account)
	    .idempotencyKey(UUID.randomUUID().toString())
	    .build();
        return convert(emailAddress);
    }

    private CardDto generateAddPromo(Account account) {
	AddPromoCode code = new AddPromoCode.Builder()
	    .account(account)
	    .idempotencyKey(UUID.randomUUID().toString())
	    .build();
	return convert(code);
    }
    
    /**
     * Adds a fixed badge image path and badge name to the shared account-and-key pair.
     */
    private CardDto generateBadgeEarned(Account account) {
	BadgeEarned be = new BadgeEarned.Builder()
        	.account(account)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.badgeImageUrl("/image/bh-general-images/dotcom_mark.png")
        	.badgeName("DotCom Badge")
        	.build();
        return convert(be);
    }
    
    /**
     * Finds the principal's split rule by comparing account ids across all of the bill's split
     * rules. The loop has no break, so the last match wins. With no match the method returns null,
     * and generateCards still adds that null to the list. The split amount is the rule's amount
     * converted to a double. The owner name and avatar come from the bill's account holder.
     */
    private CardDto generateBillCanceled(Account account, BillDto billDto) {
	SplitRuleDto mysplitRule = null;
	List<SplitRuleDto> splitRules = billDto.getSplitRules();
	for (SplitRuleDto sr : splitRules) {
	    if (sr.getAccount().getId().equals(account.getId())) {
		mysplitRule = sr;
	    }
	}
	if (mysplitRule != null) {
	    BillCanceled bc = new BillCanceled.Builder()
        	    .account(account)
        	    .billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	    .billId(billDto.getId())
        	    .billName(billDto.getDisplayName())
        	    .billOwnerName(billDto.getAccountHolder().getFirstNameLastName())
        	    .idempotencyKey(UUID.randomUUID().toString())
        	    .managerAvatarUrl(billDto.getAccountHolder().getAvatarUrl())
        	    .splitAmount(LongToDoubleAmountConverter.convert(mysplitRule.getAmount().getAmountAsMicros()))
        	    .build();
	    return convert(bc);
    	} 
	return null;
    }
    
    /**
     * Uses the same account-id lookup as generateBillCanceled and also returns null without a
     * match. This card carries only the bill id, the bill name, the logo path and the split
     * amount, with no owner fields.
     */
    private CardDto generateBillDueAndPaid(Account account, BillDto billDto) {
	SplitRuleDto mysplitRule = null;
	List<SplitRuleDto> splitRules = billDto.getSplitRules();
	for (SplitRuleDto sr : splitRules) {
	    if (sr.getAccount().getId().equals(account.getId())) {
		mysplitRule = sr;
	    }
	}
	if (mysplitRule != null) {
	    BillDueAndPaid card = new BillDueAndPaid.Builder()
        	    .account(account)
        	    .billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	    .billId(billDto.getId())
        	    .billName(billDto.getDisplayName())
        	    .idempotencyKey(UUID.randomUUID().toString())
        	    .splitAmount(LongToDoubleAmountConverter.convert(mysplitRule.getAmount().getAmountAsMicros()))
        	    .build();
	    return convert(card);
    	} 
	return null;
    }
    
    /**
     * Needs no split rule, so this method has no null branch. It reads the owner name from the
     * bill's account holder.
     */
    private CardDto generateBillEdited(Account account, BillDto billDto) {
	BillEdited billEdited = new BillEdited.Builder()
        	.account(account)
        	.billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	.billId(billDto.getId())
        	.billName(billDto.getDisplayName())
        	.billOwnerName(billDto.getAccountHolder().getFirstNameLastName())
        	.idempotencyKey(UUID.randomUUID().toString())
        	.build();
	return convert(billEdited);
    }
    
    /**
     * Uses two amounts. splitAmount is the principal's share from the matched rule. totalAmount is
     * base plus fee, each converted to a double before they are added. With the single 100 percent
     * rule from createBill, both amounts are built from base plus fee. The inviter supplies only
     * the avatar; the owner name still comes from the bill.
     */
    private CardDto generateBillInvitation(Account account, BillDto billDto, Account inviter) {
	SplitRuleDto mysplitRule = null;
	List<SplitRuleDto> splitRules = billDto.getSplitRules();
	for (SplitRuleDto sr : splitRules) {
	    if (sr.getAccount().getId().equals(account.getId())) {
		mysplitRule = sr;
	    }
	}
	if (mysplitRule != null) {
	    Double totalAmount = LongToDoubleAmountConverter.convert(billDto.getBaseAmount().getAmountAsMicros());
	    totalAmount = totalAmount + LongToDoubleAmountConverter.convert(billDto.getFee().getAmountAsMicros());
	    BillInvitation billInvite = new BillInvitation.Builder()
        	    .account(account)
        	    .billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	    .billId(billDto.getId())
        	    .billName(billDto.getDisplayName())
        	    .billOwnerName(billDto.getAccountHolder().getFirstNameLastName())
        	    .idempotencyKey(UUID.randomUUID().toString())
        	    .inviterAvatarUrl(inviter.getAvatarUrl())
        	    .splitAmount(LongToDoubleAmountConverter.convert(mysplitRule.getAmount().getAmountAsMicros()))
        	    .splitRuleId(mysplitRule.getId())
        	    .totalAmount(totalAmount)
        	    .build();
	    return convert(billInvite);
	}
	return null;
    }
    
    /**
     * amountOwed is the whole bill, with base and fee converted separately and then added. For
     * example, converted values of 50.0 and 0.5 give 50.5. No split rule is consulted, so there is
     * no null branch here.
     */
    private CardDto generateBillPaymentSent(Account account, BillDto billDto) {
	Double totalAmount = LongToDoubleAmountConverter.convert(billDto.getBaseAmount().getAmountAsMicros());
	totalAmount = totalAmount + LongToDoubleAmountConverter.convert(billDto.getFee().getAmountAsMicros());
	BillPaymentSent billPmtSent = new BillPaymentSent.Builder()
        	.account(account)
        	.amountOwed(totalAmount)
        	.billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	.billName(billDto.getDisplayName())
        	.billId(billDto.getId())
        	.billerName(billDto.getBillRecipient().getEncryptedPayToName())
        	.idempotencyKey(UUID.randomUUID().toString())
        	.build();
	return convert(billPmtSent);
    }
    
    /**
     * Uses the same lookup as the other split-rule generators. Besides the amount, it passes the
     * matched rule's id, so the card refers to that exact split rule.
     */
    private CardDto generateBillSplitRuleEdited(Account account, BillDto billDto) {
	SplitRuleDto mysplitRule = null;
	List<SplitRuleDto> splitRules = billDto.getSplitRules();
	for (SplitRuleDto sr : splitRules) {
	    if (sr.getAccount().getId().equals(account.getId())) {
		mysplitRule = sr;
	    }
	}
	if (mysplitRule != null) {
	    BillSplitRuleEdited splitRuleEdited = new BillSplitRuleEdited.Builder()
        	    .account(account)
        	    .billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	    .billId(billDto.getId())
        	    .billName(billDto.getDisplayName())
        	    .billOwnerName(billDto.getAccountHolder().getFirstNameLastName())
        	    .idempotencyKey(UUID.randomUUID().toString())
        	    .managerAvatarUrl(billDto.getAccountHolder().getAvatarUrl())
        	    .splitAmount(LongToDoubleAmountConverter.convert(mysplitRule.getAmount().getAmountAsMicros()))
        	    .splitRuleId(mysplitRule.getId())
        	    .build();
	    return convert(splitRuleEdited);
	}
	return null;
    }
    
    /**
     * last4 is filled from getAccountMask() of the saved instrument, so its form is whatever the
     * instrument service stores in that field.
     */
    private CardDto generateCardAboutToExpire(Account account, InstrumentDto instrumentDto) {
	CardAboutToExpire cardAboutToExpire = new CardAboutToExpire.Builder()
        	.account(account)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.last4(instrumentDto.getAccountMask())
        	.build();
	return convert(cardAboutToExpire);
    }
    
    /**
     * Built from the same instrument as the about-to-expire card, so both cards report the same
     * mask.
     */
    private CardDto generateCardExpired(Account account, InstrumentDto card){
	CardExpired cardExpired = new CardExpired.Builder()
    	    .account(account)
    	    .idempotencyKey(UUID.randomUUID().toString())
    	    .last4(card.getAccountMask())
    	    .build();
	return convert(cardExpired);
    }
    
    /**
     * Needs no fixture. The amount needed and the number of days are the fixed literals 100.01 and
     * 14.
     */
    private CardDto generateFundingRequest(Account account) {
	FundingRequest fundingRequest = new FundingRequest.Builder()
        	.account(account)
        	.amountNeeded(100.01)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.numberOfDays(14)
        	.build();
	return convert(fundingRequest);
    }
    
    /**
     * The joining user's avatar and display name come from the second account, and the group id
     * and name come from the saved household. The household must therefore be created before this
     * call.
     */
    private CardDto generateGroupMemberJoined(Account account, Account joiningAccount, HouseholdDto household) {
	GroupMemberJoined groupMemberJoined = new GroupMemberJoined.Builder()
        	.account(account)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.joiningUserAvatarUrl(joiningAccount.getAvatarUrl())
        	.joiningUserName(joiningAccount.getDisplayName())
        	.groupId(household.getId())
        	.groupName(household.getDisplayName())
        	.build();
	return convert(groupMemberJoined);
    }
    
    /**
     * Takes the same inputs as the joined card, with the second account shown as the leaving user.
     */
    private CardDto generateGroupMemberLeft(Account account, Account leavingAccout, HouseholdDto household) {
	GroupMemberLeft left = new GroupMemberLeft.Builder()
        	.account(account)
        	.groupId(household.getId())
        	.groupName(household.getDisplayName())
        	.idempotencyKey(UUID.randomUUID().toString())
        	.leavingUserAvatarUrl(leavingAccout.getAvatarUrl())
        	.leavingUserName(leavingAccout.getDisplayName())
        	.build();
	return convert(left);
    }
    
    /**
     * The parameter order differs from the two group cards above: the household comes before the
     * requesting account.
     */
    private CardDto generateGroupMembershipRequest(Account account, HouseholdDto household, Account requestingUser) {
	GroupMembershipRequest groupMembershipRequest = new GroupMembershipRequest.Builder()
        	.account(account)
        	.groupId(household.getId())
        	.groupName(household.getDisplayName())
        	.idempotencyKey(UUID.randomUUID().toString())
        	.requestingUserAvatarUrl(requestingUser.getAvatarUrl())
        	.requestingUserName(requestingUser.getDisplayName())
        	.build();
	return convert(groupMembershipRequest);
    }
    
    /**
     * Sets only the account and the household's id and name.
     */
    private CardDto generateGroupNoteUpdate(Account account, HouseholdDto household) {
	GroupNoteUpdated updated = new GroupNoteUpdated.Builder()
        	.account(account)
        	.groupId(household.getId())
        	.groupName(household.getDisplayName())
        	.build();
	return convert(updated);
    }

    private CardDto generateInviteFriends(Account account){
	InviteFriends inviteFriends = new InviteFriends.Builder()
    	    .account(account)
    	    .idempotencyKey(UUID.randomUUID().toString())
    	    .build();
	return convert(inviteFriends);
    }
    
    /**
     * Reads only the bill id and the bill name; no amount is passed to this card.
     */
    private CardDto generateNewInvoiceAmount(Account account, BillDto billDto) {
	NewInvoiceAmount newInvoice = new NewInvoiceAmount.Builder().account(account)
        	.billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	.billId(billDto.getId())
        	.billName(billDto.getDisplayName())
        	.idempotencyKey(UUID.randomUUID().toString())
        	.build();
	return convert(newInvoice);
    }
    
    /**
     * The principal's split rule is looked up only for its id, and the card is null without a
     * match. amountOwed is the whole bill, base plus fee, not the split amount. The due date
     * passed is the bill's starting timestamp.
     */
    private CardDto generateNudgeBillMember(Account account, Account member, BillDto billDto) {
	Double totalAmount = LongToDoubleAmountConverter.convert(billDto.getBaseAmount().getAmountAsMicros());
	totalAmount = totalAmount + LongToDoubleAmountConverter.convert(billDto.getFee().getAmountAsMicros());
	SplitRuleDto mysplitRule = null;
	List<SplitRuleDto> splitRules = billDto.getSplitRules();
	for (SplitRuleDto sr : splitRules) {
	    if (sr.getAccount().getId().equals(account.getId())) {
		mysplitRule = sr;
	    }
	}
	if (mysplitRule != null) {
	    NudgeBillProposedMember nudgeBillMember = new NudgeBillProposedMember.Builder()
        	    .account(account)
        	    .amountOwed(totalAmount)
        	    .billerLogoUrl("/image/bh-general-images/dotcom_mark.png")
        	    .billId(billDto.getId())
        	    .billName(billDto.getDisplayName())
        	    .idempotencyKey(UUID.randomUUID().toString())
        	    .splitRuleId(mysplitRule.getId())
        	    .billOwnerName(billDto.getAccountHolder().getFirstNameLastName())
        	    .dueDate(billDto.getStartingTimestamp())
        	    .build();
	    return convert(nudgeBillMember);
	}
	return null;
    }
    
    /**
     * The amount and id come from the payment that createPayment returned. The sender is shown by
     * first and last name, while the other P2P cards use the display name.
     */
    private CardDto generateP2PIncomingMoney(Account account, PaymentDto payment, Account sendingUser) {
	P2PIncomingMoney incomingP2P = new P2PIncomingMoney.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.sendingUserAvatarUrl(sendingUser.getAvatarUrl())
        	.sendingUserName(sendingUser.getFirstNameLastName())
        	.build();
	return convert(incomingP2P);
    }
    
    /**
     * The requesting user shown is the inviter, matching the request that was created with the
     * inviter as payee.
     */
    private CardDto generateP2PMoneyRequest(Account account, PaymentDto payment, Account requester){
	P2PMoneyRequest moneyRequest = new P2PMoneyRequest.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.requestingUserAvatarUrl(requester.getAvatarUrl())
        	.requestingUserName(requester.getDisplayName())
        	.build();
	return convert(moneyRequest);
    }
    
    /**
     * Built from sendMoneyRequest, with the inviter shown as the receiving user.
     */
    private CardDto generateP2PNudgeRequest(Account account, PaymentDto payment, Account other ) {
	P2PNudgeRequest nudge = new P2PNudgeRequest.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.receivingUserAvatarUrl(other.getAvatarUrl())
        	.receivingUserName(other.getDisplayName())
        	.build();
	return convert(nudge);
    }
    
    /**
     * Built from sendMoney, with the inviter shown as the receiving user. The amount and id depend
     * on whether that payment's createPayment returned.
     */
    private CardDto generateP2PNudgeSent(Account account, PaymentDto payment, Account other) {
	P2PNudgeSent nudge = new P2PNudgeSent.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.receivingUserAvatarUrl(other.getAvatarUrl())
        	.receivingUserName(other.getDisplayName())
        	.build();
	return convert(nudge);
    }
    
    /**
     * This card and the declined-money card below are built from the same sendMoney object with
     * the same recipient; only the builder type differs.
     */
    private CardDto generateP2PRecipientAccepted(Account account, PaymentDto payment, Account recipient) {
	P2PRecipientAccepted p2pCard = new P2PRecipientAccepted.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.receivingUserAvatarUrl(recipient.getAvatarUrl())
        	.receivingUserName(recipient.getDisplayName())
        	.build();
	return convert(p2pCard);
    }
    
    private CardDto generateP2PRecipientDeclinedMoney(Account account, PaymentDto payment, Account recipient) {
	P2PRecipientDeclinedMoney p2pCard = new P2PRecipientDeclinedMoney.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.receivingUserAvatarUrl(recipient.getAvatarUrl())
        	.receivingUserName(recipient.getDisplayName())
        	.build();
	return convert(p2pCard);
    }
    
    /**
     * Built from sendMoneyRequest, with the inviter shown as the requested user.
     */
    private CardDto generateP2PRequestDeclined(Account account, PaymentDto payment, Account other) {
	P2PRequestDeclined p2pCard = new P2PRequestDeclined.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.requestedUserAvatarUrl(other.getAvatarUrl())
        	.requestedUserName(other.getDisplayName())
        	.build();
	return convert(p2pCard);
    }
    
    /**
     * Built from sendMoneyRequest. The inviter appears as the sending user, named by display name.
     */
    private CardDto generateP2PRequestPaid(Account account, PaymentDto payment, Account other) {
	P2PRequestPaid cardDto = new P2PRequestPaid.Builder()
        	.account(account)
        	.amount(LongToDoubleAmountConverter.convert(payment.getBaseAmount().getAmountAsMicros()))
        	.idempotencyKey(UUID.randomUUID().toString())
        	.paymentId(payment.getId())
        	.sendingUserAvatarUrl(other.getAvatarUrl())
        	.sendingUserName(other.getDisplayName())
        	.build();
	return convert(cardDto);
    }
    
    /**
     * instrumentId links the card to the bank-account instrument saved by
     * createBankAccountInstrument.
     */
    private CardDto generateVerifyBankAccout(Account account, InstrumentDto bankAccount) {
	VerifyBankAccount verifyBankAccount = new VerifyBankAccount.Builder()
        	.account(account)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.instrumentId(bankAccount.getId())
        	.build();
	return convert(verifyBankAccount);
    }
    
    /**
     * The survey link is a fixed literal, and the coupon flag is false.
     */
    private CardDto generateSurveyCard(Account account) {
	Survey survey = new Survey.Builder()
        	.account(account)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.surveyUrl("http://surveymonkey.com")
        	.hasWurkCoupon(false)
        	.build();
	return  convert(survey);
    }
    
    /**
     * generateCards calls this method for the second account, so this card, unlike every other
     * one, is addressed to that account.
     */
    private CardDto generateSetPinCard(Account account) {
	SetPin setPin = new SetPin.Builder()
        	.account(account)
        	.idempotencyKey(UUID.randomUUID().toString())
        	.build();
	return convert(setPin);
    }
    

    /**
     * Every generator ends here. DtoDomainMapper.INSTANCE maps the CustomerCommunication to a
     * CardDto, so which fields reach the card depends on that mapper and not on this class.
     */
    private static CardDto convert(CustomerCommunication cc) {
	return DtoDomainMapper.INSTANCE.map(cc, CardDto.class);
    }
    
    
}
