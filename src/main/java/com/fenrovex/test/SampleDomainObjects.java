/*
 * Builds a fixed set of sample objects as static fields: DTOs for accounts, bills, households,
 * payments and security settings, plus gamification objects such as badges, leaderboards, friend
 * lists and notifications. Everything is created once, when the class is first initialized, by
 * field initializers that run top to bottom, so later fields reuse earlier ones. For example, the
 * split rules feed the invoices, both bills and the fun fund, and GACCOUNT1 anchors many
 * gamification objects. Timestamps and random ids are taken at that moment and differ between
 * runs. The two account builders and the two notification getters can also be called directly, and
 * the getters hand out the same shared notification instances on every call.
 */
package com.fenrovex.test;

import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountBalance;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.CurrencyEnum;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.domain.common.Friend;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.BadgeLW;
import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.BadgeUpdate;
import com.fenrovex.domain.common.gamification.EarnedBadge;
import com.fenrovex.domain.common.gamification.EarningBadge;
import com.fenrovex.domain.common.gamification.GameUpdate;
import com.fenrovex.domain.common.gamification.GamificationProfile;
import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.domain.common.gamification.LeaderBoards;
import com.fenrovex.domain.common.gamification.MyBadge;
import com.fenrovex.domain.common.gamification.PointConversionRequest;
import com.fenrovex.domain.common.gamification.PointConversionResponse;
import com.fenrovex.domain.common.gamification.PointHistogram;
import com.fenrovex.domain.common.gamification.PointProgress;
import com.fenrovex.domain.common.gamification.PointUpdate;
import com.fenrovex.domain.common.gamification.Reward;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.common.gamification.StatusBadgeLW;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.common.gamification.StatusProgress;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.domain.dto.AccountTransaction;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.Beneficiary;
import com.fenrovex.domain.dto.BeneficiaryAlerts;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillDtoStatusEnum;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.domain.dto.BillSplitInvoice;
import com.fenrovex.domain.dto.ChallengeDepositDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.FunFund;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.LeaseInformationDto;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.domain.dto.PropertyInformationDto;
import com.fenrovex.domain.dto.Recipient;
import com.fenrovex.domain.dto.Schedule;
import com.fenrovex.domain.dto.SecurityQuestion;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.domain.dto.SplitRuleDto;
import com.fenrovex.domain.dto.Sponsor;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.utils.DtoDomainMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;

/**
 * Every field and method is static. Field order matters: Java runs static initializers in textual
 * order, so a field that reads another field declared further down would see null at that point.
 */
public class SampleDomainObjects {

	/**
	 * A fixed string exposed for callers that need one constant CSRF token value.
	 */
	public static final String CSRF_TOKEN = "h9348y3249h2kjf";

	/**
	 * Calling a method is valid here even though the method is declared below; only reads of later
	 * fields are affected by initialization order.
	 */
	public static final AccountDto ACCOUNT = buildSampleAccountDto();

	/**
	 * Returns a new AccountDto on each call with the same fixed values, so ACCOUNT, ACCOUNT_2 and
	 * the sponsor and beneficiary users are separate instances carrying identical data, and
	 * changing one leaves the others alone.
	 */
	private static AccountDto buildSampleAccountDto() {
		AccountDto accountDto = new AccountDto();
		accountDto.setEncryptedEmailAddress("a@a.c");
		accountDto.setDisplayName("displayName");
		accountDto.setAvatarUrl("url");
		accountDto.setAcceptedTermsAndConditions(true);
        accountDto.setTermsAndConditionsVersion("1.0");
		accountDto.setId("lwehr0239431231l32h");
		return accountDto;
	}

	/**
	 * A second, separate instance, so the split rules and the household below can refer to two
	 * accounts without sharing one object with ACCOUNT.
	 */
	public static final AccountDto ACCOUNT_2 = buildSampleAccountDto();

	/**
	 * One sponsor per status, PENDING then ACCEPTED; Lists.newArrayList makes this list mutable,
	 * unlike the ImmutableList fields below.
	 */
	public static final List<Sponsor> SPONSORS = Lists.newArrayList(new Sponsor(buildSampleAccountDto(), Sponsor.Status.PENDING),
                                                                    new Sponsor(buildSampleAccountDto(), Sponsor.Status.ACCEPTED));

	/**
	 * The first beneficiary is PENDING, with both alert flags true and an Amount; the second is
	 * APPROVED, with its first flag false and a null Amount. Each requestedTimestamp is fixed when
	 * the class loads.
	 */
	public static final List<Beneficiary> BENEFICIARIES = Lists.newArrayList(new Beneficiary.Builder()
			.id("hfu2364987123h12")
			.user(buildSampleAccountDto())
			.status(Beneficiary.Status.PENDING)
			.requestedTimestamp(DateTime.now())
			.beneficiaryAlerts(
					new BeneficiaryAlerts(true, new Amount(10000000L), true))
			.build(), new Beneficiary.Builder()
			.id("f2ho3y401731o23ij12lh31")
			.user(buildSampleAccountDto()).status(Beneficiary.Status.APPROVED)
			.requestedTimestamp(DateTime.now())
			.beneficiaryAlerts(new BeneficiaryAlerts(false, null, true)).build());

    /**
     * Default-constructed with nothing set, as is ACCOUNT_NOTIFICATION_SETTINGS.
     */
    public static final SecuritySettingsDto SECURITY_SETTINGS = new SecuritySettingsDto();

	public static final AccountNotificationSettings ACCOUNT_NOTIFICATION_SETTINGS = new AccountNotificationSettings();

	/**
	 * ImmutableList.of rejects null elements, but the nulls here are constructor arguments, not
	 * elements. The last argument of each device is a fresh random UUID, so it changes on every
	 * run and cannot be compared against a literal.
	 */
	public static final List<DeviceIdentifier> APPROVED_DEVICES = ImmutableList.of(new DeviceIdentifier("h12038u2131h", "name",
                                                                                    null, null, 
                                                                                    DeviceIdentifier.Status.UNKNOWN, 
                                                                                    DeviceIdentifier.DeviceType.APP,
                                                                                    "HTC", 
                                                                                    "something",
                                                                                    "kjh20348y10239u2hkjh", 
                                                                                    "Verizon", 
                                                                                    null, 
                                                                  UUID.randomUUID().toString()), new DeviceIdentifier(null, "home PC",
                                                                                null, null, 
                                                                                DeviceIdentifier.Status.UNKNOWN,
                                                                                DeviceIdentifier.DeviceType.WEB, 
                                                                                null, null, 
                                                                                null,
                                                                                null,
                                                                                "h129038721038lkhr23l4j",
                                                                  UUID.randomUUID().toString()));

	/**
	 * A single builder-made address, reused by RECIPIENT and through it by both bills and the fun
	 * fund.
	 */
	public static final AddressDto ADDRESS = new AddressDto.Builder().name("DotCom, Inc").address1("123 Main St").city("Fort Collins").state("CO").zipCode("80525").build();

	/**
	 * BILL, BILL_2 and FUN_FUND all point at this one instance, so mutating it changes all of
	 * them.
	 */
	public static final Recipient RECIPIENT = new Recipient("To Pay", null, ADDRESS, "12345");

	/**
	 * Two rules whose fourth argument is 0.5 each, summing to 1.0. The first carries an Amount and
	 * no status; the second has a null Amount and APPROVED. ACCOUNT and ACCOUNT_2 must already be
	 * initialized above, or makeLight would be called on null.
	 */
	public static final List<SplitRuleDto> BILL_SPLIT_RULES = new ImmutableList.Builder<SplitRuleDto>()
			.add(new SplitRuleDto("kjh948y398y12kjgfkjs", ACCOUNT.makeLight(), new Amount(1000000L), 0.5, null, null))
			.add(new SplitRuleDto("kjhe981y3012u12kh3k12jh", ACCOUNT_2.makeLight(), null, 0.5, SplitRuleDto.Status.APPROVED, null))
			.build();

	/**
	 * Declared as null, so any reader must handle null.
	 */
	public static final List<BillSplitInvoice> BILL_SPLIT_INVOICES = null;

	/**
	 * The second argument is the same string that BILL and BILL_2 use as their id. The invoice
	 * reuses the shared split rules and starts with an empty mutable list and ON_HOLD status.
	 */
	public static final BillInvoice CURRENT_INVOICE = new BillInvoice("hw98y028y321k3jh12k3j", "u3529u661683xipooivb", DateTime.now(), DateTime.now(), new Amount(5000000L),
			BILL_SPLIT_RULES, Lists.newArrayList(), BillInvoice.Status.ON_HOLD);

	/**
	 * CURRENT_INVOICE comes first, then a second ON_HOLD invoice with its own id but the same
	 * amount and the same split rules.
	 */
	public static final List<BillInvoice> BILL_INVOICES = new ImmutableList.Builder<BillInvoice>()
			.add(CURRENT_INVOICE)
			.add(new BillInvoice("983y01237fh283hkh1k2j331", "u3529u661683xipooivb", DateTime.now(), DateTime.now(), new Amount(5000000L), BILL_SPLIT_RULES,
					Lists.newArrayList(), BillInvoice.Status.ON_HOLD))
			.build();

	/**
	 * Three schedules: two monthly, with second arguments 1 and 15, and one quarterly. Both bills
	 * and PAYMENT share this list.
	 */
	public static final List<Schedule> RECURRANCE_SCHEDULES = new ImmutableList.Builder<Schedule>().add(new Schedule(Schedule.IntervalType.MONTHLY, 1))
			.add(new Schedule(Schedule.IntervalType.MONTHLY, 15)).add(new Schedule(Schedule.IntervalType.QUARTERLY, 1)).build();

	/**
	 * Uses a light copy of ACCOUNT as holder, while BILL_2 uses ACCOUNT itself; the setters chain
	 * because each returns the BillDto being built.
	 */
	public static final BillDto BILL = new BillDto().setAccountHolder(ACCOUNT.makeLight())
			.setBaseAmount(new Amount(1000000L)).setBillRecipient(RECIPIENT)
			.setBillSplitRuleSet(BILL_SPLIT_RULES).setDisplayName("Rent!").setEndingTimestamp(DateTime.now())
			.setId("u3529u661683xipooivb").setInvoices(BILL_INVOICES).setRecurranceSchedules(RECURRANCE_SCHEDULES)
			.setStartingTimestamp(DateTime.now()).setStatus(BillDtoStatusEnum.ACTIVE);

	/**
	 * Shares the id, recipient, rules, invoices and schedules with BILL. The two bills differ only
	 * in holder, amount (3000000 against 1000000) and display name, and their timestamps come from
	 * separate now() calls.
	 */
	public static final BillDto BILL_2 = new BillDto().setAccountHolder(ACCOUNT)
			.setBaseAmount(new Amount(3000000L)).setBillRecipient(RECIPIENT)
			.setBillSplitRuleSet(BILL_SPLIT_RULES).setDisplayName("Electric")
			.setEndingTimestamp(DateTime.now()).setId("u3529u661683xipooivb")
			.setInvoices(BILL_INVOICES).setRecurranceSchedules(RECURRANCE_SCHEDULES)
			.setStartingTimestamp(DateTime.now())
			.setStatus(BillDtoStatusEnum.ACTIVE);

	/**
	 * Holds BILL and BILL_2 themselves, not copies.
	 */
	public static final List<BillDto> BILLS = new ImmutableList.Builder<BillDto>()
			.add(BILL).add(BILL_2).build();

	/**
	 * Light copies made from the full bills; BILL and BILL_2 must both be initialized before this
	 * line.
	 */
	public static final List<BillDto> BILLS_LIGHT = new ImmutableList.Builder<BillDto>()
			.add(BILL.makeLight()).add(BILL_2.makeLight()).build();

	/**
	 * PAYMENT reads this instrument's id, so this field must stay above PAYMENT.
	 */
	public static final InstrumentDto BANK_ACCOUNT = buildBankAccountDto();

	/**
	 * Sets only id, display name, mask and type; no card fields are set.
	 */
	private static InstrumentDto buildBankAccountDto() {
		InstrumentDto instrument = new InstrumentDto();
		instrument.setId("lwkher92834y12o3h213lkhflksj");
		instrument.setDisplayName("Checking");
		instrument.setAccountMask("********1111");
		instrument.setType(InstrumentDto.Type.ACH);
		return instrument;
	}

	public static final InstrumentDto CREDIT_CARD = buildCardInstrumentDto();

	/**
	 * Adds card type and expiry month and year on top of the common id, name, mask and type.
	 */
	private static InstrumentDto buildCardInstrumentDto() {
		InstrumentDto instrument = new InstrumentDto();
		instrument.setId("ih310293u324");
		instrument.setDisplayName("name");
		instrument.setAccountMask("xxxx xxxx xxxx 1234");
		instrument.setType(InstrumentDto.Type.CREDIT_CARD);
		instrument.setCardType(InstrumentDto.CardType.VISA);
		instrument.setExpMonth(12);
		instrument.setExpYear(2016);
		return instrument;
	}

	/**
	 * Bank account first, card second.
	 */
	public static final List<InstrumentDto> INSTRUMENTS = new ImmutableList.Builder<InstrumentDto>()
			.add(BANK_ACCOUNT).add(CREDIT_CARD).build();

	public static final ChallengeDepositDto CHALLENGE_DEPOSIT = new ChallengeDepositDto(ChallengeDepositDto.Status.CONFIRMED);

	/**
	 * The two amounts, +6000000 and -6000000, sum to zero.
	 */
	public static final List<AccountTransaction> ACCOUNT_TRANSACTIONS = new ImmutableList.Builder<AccountTransaction>()
			.add(new AccountTransaction(DateTime.now(), new Amount(6000000L), "Deposit from CC"))
			.add(new AccountTransaction(DateTime.now(), new Amount(-6000000L), "Pay Rent")).build();

	public static final PaymentDto PAYMENT = buildPaymentDto();

	/**
	 * Funded by BANK_ACCOUNT through its id, so BANK_ACCOUNT must be initialized first. Reuses the
	 * shared schedules list rather than a copy.
	 */
	private static PaymentDto buildPaymentDto() {
		PaymentDto paymentDto = new PaymentDto();
		paymentDto.setId("kjwher972y34918y3khefkjshrkjr");
		paymentDto.setBaseAmount(new Amount(6000000L));
		paymentDto.setFundingInstrumentId(BANK_ACCOUNT.getId());
		paymentDto.setPayOnTimestamp(DateTime.now());
		paymentDto.setStatus(PaymentDto.Status.INITIATED);
		paymentDto.setPaymentSchedules(RECURRANCE_SCHEDULES);
		return paymentDto;
	}

	public static final List<PaymentDto> PAYMENTS = new ImmutableList.Builder<PaymentDto>().add(PAYMENT).build();

	/**
	 * Only monthlyRent is set; every other builder field keeps its default.
	 */
	public static final LeaseInformationDto LEASE_INFORMATION = new LeaseInformationDto.Builder()
			.monthlyRent((new Amount(500000000L))).build();

	/**
	 * Only laundryFacility is set.
	 */
	public static final PropertyInformationDto PROPERTY_INFORMATION = new PropertyInformationDto.Builder()
			.laundryFacility(PropertyInformationDto.LaundryFacility.PRIVATE).build();

	/**
	 * Members are light copies of ACCOUNT and ACCOUNT_2, and the bills come from BILLS_LIGHT. The
	 * two timestamps are separate now() calls made at class load.
	 */
	public static final HouseholdDto HOUSEHOLD = new HouseholdDto("whewr9283413jh213kjhhdfs", "Main St Flat",
																	DateTime.now(),
																	new ImmutableList.Builder<AccountDto>().add(ACCOUNT.makeLight()).add(ACCOUNT_2.makeLight()).build(),
																  BILLS_LIGHT, 
																	HouseholdDto.Status.APPROVED,
																	DateTime.now(), 
																	null,
																  LEASE_INFORMATION, 
																	PROPERTY_INFORMATION);

	public static final SecurityQuestion QUESTION_1 = new SecurityQuestion("uh3981y23k2jhfkjhkrjeh", "What is your mother's maiden name?",
                                                null, 
                                                SecurityQuestion.Status.ACTIVE,null);

	public static final SecurityQuestion QUESTION_2 = new SecurityQuestion("8y43h12kj3hfksjfweor", "What is the make of your first car?",
                                                null, 
                                                SecurityQuestion.Status.ACTIVE, null);

	/**
	 * QUESTION_1 then QUESTION_2, both ACTIVE, each with null third and fifth arguments.
	 */
	public static final List<SecurityQuestion> SECURITY_QUESTIONS = new ImmutableList.Builder<SecurityQuestion>().add(QUESTION_1).add(QUESTION_2).build();

	/**
	 * Reuses RECIPIENT and BILL_SPLIT_RULES, so it shares those instances with the bills.
	 */
	public static final FunFund FUN_FUND = new FunFund.Builder()
			.id("erh239847013ulhflkjewr")
			.displayName("Mexico!")
			.dueDate(DateTime.now())
			.goalAmount(new Amount(5000000000L))
			.imageUrl("http://image")
			.payToRecipient(RECIPIENT)
			.splitRules(BILL_SPLIT_RULES)
			.build();
	
	/**
	 * Each public view is made from a fresh Account. Alpha and Beta pass 0L, which gives the phone
	 * string "0".
	 */
	public static final AccountPublicView GACCOUNT1 = AccountPublicView.fromAccount(buildAccount("Alpha",0l));
	public static final AccountPublicView GACCOUNT2 = AccountPublicView.fromAccount(buildAccount("Beta",0l));
	/**
	 * Gamma and Delta pass null, which buildAccount turns into the text "null" rather than an
	 * empty phone.
	 */
	public static final AccountPublicView GACCOUNT3 = AccountPublicView.fromAccount(buildAccount("Gamma",null));
	public static final AccountPublicView GACCOUNT4 = AccountPublicView.fromAccount(buildAccount("Delta",null));
	
    /**
     * One badge with a single added level, GOLD, and a threshold of 123; MYBADGE, EARNEDBADGE,
     * EARNINGBADGE and BADGEUPDATE_prim all share it.
     */
    public static final Badge BADGE= new Badge.Builder()
    		.id("NFS93")
    		.displayname("Nag Free Since 93")
    		.displayurl("/badges/NFS93")
    		.howToEarn("No Nags For 93 Days Straight") 
    		.category(Badge.Category.DAILY_RESPONSIBILLER)
    		.addLevel(Status.Level.GOLD)
    		.pointThreshold(123)
    		.build() ;
    
	
  /**
   * new DateTime(System.currentTimeMillis()) is the same instant as DateTime.now() in the default
   * zone, taken at class load.
   */
  public static final MyBadge MYBADGE=new MyBadge(BADGE,new DateTime(System.currentTimeMillis()),GACCOUNT1);
	public static final EarnedBadge EARNEDBADGE =new EarnedBadge(GACCOUNT1,true,System.currentTimeMillis(),BADGE);
	public static final EarningBadge EARNINGBADGE =new EarningBadge(BADGE,93,92);
	
	/**
	 * The builder gets GACCOUNT1 as its second argument. Four entries are added in order GACCOUNT1
	 * to GACCOUNT4, with second arguments 1 to 4 and third arguments falling from 99 to 94.
	 */
	public static final LeaderBoard LEADERBOARD = new LeaderBoard.Builder("FaceBookShares",GACCOUNT1)
			 .addstate(new LeaderBoard.State(GACCOUNT1,1,99))
			 .addstate(new LeaderBoard.State(GACCOUNT2,2,98))
			 .addstate(new LeaderBoard.State(GACCOUNT3,3,95))
			 .addstate(new LeaderBoard.State(GACCOUNT4,4,94))
			 .build();
	
	/**
	 * Two states keyed by name, with the numbers passed through as given.
	 */
	public static final LeaderBoards LEADERBOARDS =new  LeaderBoards.Builder(GACCOUNT1)
                                		.addState("Social",100,1)
                                		.addState("Responsi-biller",10,100).build();
	
	/**
	 * Seeded through addTestPoints with 100; POINTHISTOGRAM below uses the same builder pattern
	 * with 365.
	 */
	public static final PointProgress POINTPROGRESS =new  PointProgress.Builder(GACCOUNT1)
			.addTestPoints(100).Build();
	
	/**
	 * Carries 1000000 and two name tags; POINTUPDATE below wraps it.
	 */
	public static final PointUpdate POINTUPDATE_prim = new PointUpdate(1000000,new String[]{"Social","BugFind"});
	public static final BadgeUpdate BADGEUPDATE_prim = new BadgeUpdate(BADGE);
	
	/**
	 * Both GameUpdates belong to GACCOUNT1. The point update uses the constructor without an
	 * Action, and the badge update passes GAINED.
	 */
	public static final GameUpdate POINTUPDATE = new GameUpdate(GACCOUNT1,new DateTime(System.currentTimeMillis()),POINTUPDATE_prim);
	public static final GameUpdate BADGEUPDATE = new GameUpdate(GACCOUNT1,new DateTime(System.currentTimeMillis()),BADGEUPDATE_prim,GameUpdate.Action.GAINED);
	
	public static final PointHistogram POINTHISTOGRAM =new PointHistogram.Builder(GACCOUNT1).addTestPoints(365).Build();
	public static final Status STATUS =new Status(GACCOUNT1,Status.Level.GOLD);
	public static final Reward REWARD = new Reward("Beer",365,"rewards.example/reward/beer");

	/**
	 * Wraps the same REWARD instance as the request, together with true and 1001.
	 */
	public static final PointConversionResponse POINTCONVERSIONRESPONSE = new PointConversionResponse(REWARD, true, 1001);
	public static final PointConversionRequest POINTCONVERSIONREQUEST =new PointConversionRequest(REWARD);
	
	public static final GamificationProfile GAMIFICATIONPROFILE = new GamificationProfile(GACCOUNT1);
    		
	/**
	 * An alias, not a copy: it refers to the same object as GACCOUNT1.
	 */
	public static final AccountPublicView ACCOUNTPUBLICVIEW =GACCOUNT1;
	
	public static final StatusProgress STATUSPROGRESS =new StatusProgress(GACCOUNT1,Status.Level.BRONZE,"to get to silver you need 5 more referrals");
	
	
	public static Account buildAccount(String namebase,Long phonenumber) {
		
		EmailAddress email =new EmailAddress();
		email.setEncryptedEmailAddress(namebase+"@mail.example");
		
		Account a = new Account();
		a.setAcceptedTermsAndConditions(true);
		PhoneNumber pn=  new PhoneNumber();

		pn.setVerified(true);
		// Concatenating with an empty string converts the Long, so null becomes the text "null"
		// instead of throwing.
		pn.setEncryptedPhoneNumber(""+phonenumber);
		
		a.setPrimaryPhoneNumber(pn);
		a.setAvatarUrl(namebase+".com");
		a.setBalance(new AccountBalance(new Money(100L,CurrencyEnum.USD)));
		a.setDisplayName(namebase+"izzle");
		a.setPrimaryEmailAddress(email);
		a.setEncryptedFirstName("fn"+namebase);
		a.setEncryptedLastName("ln"+namebase);
		// The id is namebase plus "id" plus the current milliseconds, so two calls with the same
		// namebase in the same millisecond get the same id.
		a.setId(namebase+"id"+System.currentTimeMillis());

		return a;
		
	}
	
	/**
	 * Delegates to the shared Orika MapperFacade, which creates and returns a new AccountDto
	 * populated from a.
	 */
	public static AccountDto buildAccountDto(Account a) { 
		
		MapperFacade domainmapper = DtoDomainMapper.INSTANCE;
		return domainmapper.map(a, AccountDto.class);
	}
	
	
	//daily responsibillers
	public static BadgeLW RESPONSIBILLER_DAY= new BadgeLW(
			true,
			"Responsibller",
			BadgeLW.Level.DAY,
			"You've been in the green over the past day " +
			"\ufffd go you! ",
			"https://badges.example/dailies/Responsibiller/Responsibiller_Bronze.png"
			);
	/**
	 * These badge fields are not final, but a family keeps the objects it was built with, so
	 * reassigning a field later does not change BFRESPONSIBILLER.
	 */
	public static BadgeLW RESPONSIBILLER_WEEK= new BadgeLW(
			true,
			"Responsibller",
			BadgeLW.Level.WEEK,
			"You've been in the green over the past 5 days! You total rockstar.",
			"https://badges.example/dailies/Responsibiller/Responsibiller_Silver.png"
				);
	public static BadgeLW RESPONSIBILLER_MONTH= new BadgeLW(
			false,
			"Responsibller",
			BadgeLW.Level.MONTH,
			"You need to be in the green for 10 more days to earn this",
			"https://badges.example/dailies/Responsibiller/Responsibiller_Gold.png"
			);
	/**
	 * Adds the day, week and month badges in that order; they must be declared above this line, or
	 * null would be added.
	 */
	public static BadgeLWFamily BFRESPONSIBILLER =new BadgeLWFamily.Builder("Responsibiller",GACCOUNT1,"https://badges.example/dailies/Responsibiller/Responsibiller_Disabled.png")
		.add(RESPONSIBILLER_DAY)
		.add(RESPONSIBILLER_WEEK)
		.add(RESPONSIBILLER_MONTH)
		.build();
	
	public static BadgeLW SHARER_DAY= new BadgeLW(
			true,
			"Sharer",
			BadgeLW.Level.DAY,
			"You shared your DotCom-ness over the past day. Thanks for being awesome!",
			"https://badges.example/dailies/billboard/Billboard_Bronze.png"
			);
	public static BadgeLW SHARER_WEEK= new BadgeLW(
			false,
			"Sharer",
			BadgeLW.Level.WEEK,
			"You need to share your DotCom activity for 6 more days in a row to unlock this one! ",
			"https://badges.example/dailies/billboard/Billboard_Silver.png"
			);
	public static BadgeLW SHARER_MONTH= new BadgeLW(
			false,
			"Sharer",
			BadgeLW.Level.MONTH,
			"You need to share your DotCom activity for 29 more days in a row to unlock this one! ",
			"https://badges.example/dailies/billboard/Billboard_Gold.png"
			);
	/**
	 * Same shape as BFRESPONSIBILLER: three levels added day, week and month, plus a family name,
	 * GACCOUNT1 and an extra image URL.
	 */
	public static BadgeLWFamily BFSHARER =new BadgeLWFamily.Builder("Sharer",GACCOUNT1,"https://badges.example/dailies/billboard/Billboard_Disabled.png")
		.add(SHARER_DAY)
		.add(SHARER_WEEK)
		.add(SHARER_MONTH)
		.build();
	
	public static BadgeLW NODRAMA_DAY= new BadgeLW(
			true,
			"Tribill",
			BadgeLW.Level.DAY,
			"Your household bills have been paid today. No sweat and no hassle.",
			"https://badges.example/dailies/Tribill/Tribill_Bronze.png"
			);
	public static BadgeLW NODRAMA_WEEK= new BadgeLW(
			true,
			"Tribill",
			BadgeLW.Level.WEEK,
			"Your household bills have been paid on time this week " +
			"\ufffd no drama necessary!",
			"https://badges.example/dailies/Tribill/Tribill_Silver.png"
				);
	public static BadgeLW NODRAMA_MONTH= new BadgeLW(
			true,
			"Tribill",
			BadgeLW.Level.MONTH,
			"Your household bills have been paid this month " +
					"\ufffd no snags, no drama. ",
					"https://badges.example/dailies/Tribill/Tribill_Gold.png"
			);
	/**
	 * All three NODRAMA badges pass true as their first argument, while the other two daily
	 * families mix true and false.
	 */
	public static BadgeLWFamily BFNODRAMA =new BadgeLWFamily.Builder("NODRAMA",GACCOUNT1,"https://badges.example/dailies/Tribill/Tribill_Disabled.png")
		.add(NODRAMA_DAY)
		.add(NODRAMA_WEEK)
		.add(NODRAMA_MONTH)
		.build();
	
/**
 * Status badges use StatusBadgeLW levels BRONZE, SILVER and GOLD in place of DAY, WEEK and MONTH;
 * otherwise the argument order matches BadgeLW.
 */
public static StatusBadgeLW SOCIAL_BRONZE= new StatusBadgeLW(
			true,
			"Bling",
			StatusBadgeLW.Level.BRONZE,
			"Earned for using DotCom ",
			"https://badges.example/status/Bling/Bling_Bronze.png"
			);
public static StatusBadgeLW SOCIAL_SILVER= new StatusBadgeLW(
			true,
			"Bling",
			StatusBadgeLW.Level.SILVER,
			"Earned for using DotCom a lot",
			"https://badges.example/status/Bling/Bling_Silver.png"
			);

public static StatusBadgeLW SOCIAL_GOLD= new StatusBadgeLW(
	false,
	"Bling",
	StatusBadgeLW.Level.GOLD,
	"Your a DotCom",
	"https://badges.example/status/Bling/Bling_Gold.png"
	);
/**
 * Built from the three SOCIAL_ badges in bronze, silver, gold order.
 */
public static StatusBadgeLWFamily BFSOCIAL =new StatusBadgeLWFamily.Builder("SOCIALFamily", GACCOUNT1,"https://badges.example/status/Bling/Bling_Disabled.png")
		.add(SOCIAL_BRONZE)
		.add(SOCIAL_SILVER)
		.add(SOCIAL_GOLD)
		.build();

public static StatusBadgeLW REFERER_BRONZE= new StatusBadgeLW(
			true,
			"REFERER",
			StatusBadgeLW.Level.BRONZE,
			"You referred a friend",
			"https://badges.example/status/Billiance/Billiance_Bronze.png"
			);
public static StatusBadgeLW REFERER_SILVER= new StatusBadgeLW(
			false,
			"REFERER",
			StatusBadgeLW.Level.SILVER,
			"Referr 5 more friends to get this badge",
			"https://badges.example/status/Billiance/Billiance_Silver.png"
			);
	
public static StatusBadgeLW REFERER_GOLD= new StatusBadgeLW(
	false,
	"REFERER",
	StatusBadgeLW.Level.GOLD,
	"earned after referring a ton of friends",
	"https://badges.example/status/Billiance/Billiance_Gold.png"
	);
/**
 * Only REFERER_BRONZE passes true as its first argument.
 */
public static StatusBadgeLWFamily BFREFERRER =new StatusBadgeLWFamily.Builder("REFERER", GACCOUNT1,"https://badges.example/status/Billiance/Billiance_Disabled.png")
	.add(REFERER_BRONZE)
	.add(REFERER_SILVER)
	.add(REFERER_GOLD)
	.build();

public static StatusBadgeLW RESPONSIBILLERSYSTEMIC_BRONZE= new StatusBadgeLW(
		true,
		"RESPONSIBILLERSYSTEMIC",
		StatusBadgeLW.Level.BRONZE,
		"youve completed 10 transactions with no drama",
		"https://badges.example/status/Sensibill/Sensibill_Bronze.png"
		);
public static StatusBadgeLW RESPONSIBILLERSYSTEMIC_SILVER= new StatusBadgeLW(
			true,
			"RESPONSIBILLERSYSTEMIC",
			StatusBadgeLW.Level.SILVER,
			"youve completed 100 transactions drama free.",
			"https://badges.example/status/Sensibill/Sensibill_Silver.png"
			);

public static StatusBadgeLW RESPONSIBILLERSYSTEMIC_GOLD= new StatusBadgeLW(
	true,
	"RESPONSIBILLERSYSTEMIC",
	StatusBadgeLW.Level.GOLD,
	"youve completed 1000 transactions drama free!",
	"https://badges.example/status/Sensibill/Sensibill_Gold.png"
	);
/**
 * All three RESPONSIBILLERSYSTEMIC badges pass true as their first argument.
 */
public static StatusBadgeLWFamily BFSRESPONSIBILLER =new StatusBadgeLWFamily.Builder("RESPONSIBILLERFamily", GACCOUNT1,"https://badges.example/status/Sensibill/Sensibill_Disabled.png")
	.add(RESPONSIBILLERSYSTEMIC_BRONZE)
	.add(RESPONSIBILLERSYSTEMIC_SILVER)
	.add(RESPONSIBILLERSYSTEMIC_GOLD)
	.build();


/**
 * Initialized before the friend fields below, which are still null at this point, so
 * buildFriendList cannot read them and makes its own Friend objects.
 */
public static final FriendList FRIENDLIST = buildFriendList();



/**
 * Static objects with the same account pairs as the locals in buildFriendList, but separate from
 * the ones used to fill FRIENDLIST.
 */
public static final Friend friend1 = new Friend(GACCOUNT1,GACCOUNT2);
public static final Friend friend2 = new Friend(GACCOUNT1,GACCOUNT3);
public static final Friend friend3 = new Friend(GACCOUNT1,GACCOUNT4);		
	
/**
 * Fills a list created for GACCOUNT1 through three rounds of five passes of updateFriend. Traced
 * through the loops, friend1.getFriend() is passed 15 times, friend2.getFriend() 10 times and
 * friend3.getFriend() 5 times, interleaved in that order within each pass.
 */
private static FriendList buildFriendList() { 
	
	FriendList flist = new  FriendList(GACCOUNT1);
	// These locals shadow the static fields of the same names.
	Friend friend1 = new Friend(GACCOUNT1,GACCOUNT2);
	Friend friend2 = new Friend(GACCOUNT1,GACCOUNT3);
	Friend friend3 = new Friend(GACCOUNT1,GACCOUNT4);		
	for (int i=0; i<5; i++) {
		
		
		// Prints friend1 to standard output on each of the five passes, during class
		// initialization.
		System.out.println(friend1);
		flist.updateFriend(friend1.getFriend());
	}
	
	for (int i=0; i<5; i++) {
		flist.updateFriend(friend1.getFriend());
		flist.updateFriend(friend2.getFriend());
	}
	for (int i=0; i<5; i++) {
		flist.updateFriend(friend1.getFriend());
		flist.updateFriend(friend2.getFriend());
		flist.updateFriend(friend3.getFriend());
		
	}
	return flist;
}
	
	
    /**
     * Both buttons must be declared before n4 and n5, which read them during static
     * initialization.
     */
    static 	ButtonDbObject bad  = ButtonDbObject.makeButton(ButtonDbObject.Type.BAD, "decline","/bad", ButtonDbObject.HttpVerb.GET);
    static 	ButtonDbObject good = ButtonDbObject.makeButton(ButtonDbObject.Type.GOOD, "accept","/good",ButtonDbObject.HttpVerb.POST);

    /**
     * Each notification gets its own freshly built Account, so the five accounts are distinct
     * objects, and their ids can repeat when built in the same millisecond.
     */
    static    Notification n1 = new Notification(buildAccount("tester",5555550100L),"subject game 1","Message 1", NotificationService.messageType.GAMIFICATION,null,null,null,"logo.com","myurl.com");
    static	Notification n2 = new Notification(buildAccount("tester",5555550100L),"subject game 2","Message 2", NotificationService.messageType.GAMIFICATION,null,null,null,"logo.com","myurl.com");
    static	Notification n3 = new Notification(buildAccount("tester",5555550100L),"subject game 3","Message 3", NotificationService.messageType.GAMIFICATION,null,null,null,"logo.com","myurl.com");
    /**
     * n4 passes good then bad as its two button arguments; n5 passes them in the reverse order.
     */
    static	Notification n4 = new Notification(buildAccount("tester",5555550100L),"subject game 4","Message 4", NotificationService.messageType.GAMIFICATION,good,bad,null,"logo.com","myurl.com");
    static	Notification n5 = new Notification(buildAccount("tester",5555550100L),"subject game 5","Message 5", NotificationService.messageType.GAMIFICATION,bad,good,null,"logo.com","myurl.com");
    

    /**
     * Returns a new list on each call, but its elements are the shared static notifications n3, n4
     * and n5, so changes made through them persist for later callers.
     */
    public static List<Notification>  getUnreadNotification(){
		ArrayList<Notification> out = new ArrayList<Notification>();
		out.add(n3);
		out.add(n4);
		out.add(n5);
			
		return out;
	}

    /**
     * Marks n1 and n2 as read before returning all five. Because they are shared statics, the
     * flags stay set after the call and are visible through getUnreadNotification's callers too.
     * Repeat calls set the same flags again, and n3, n4 and n5 are left untouched.
     */
    public static List<Notification>  getAllNotificaitons(){
	ArrayList<Notification> out = new ArrayList<Notification>();
            n1.setHasRead(true);
            n2.setHasRead(true);
		out.add(n1);
		out.add(n2);
		out.add(n3);
		out.add(n4);
		out.add(n5);
			
		return out;


	}
    

}
