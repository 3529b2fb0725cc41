package com.fenrovex.quartz;

import static com.fenrovex.session.Users.get;
import static com.fenrovex.session.Users.pub;

import com.fenrovex.DotComApplication;
import com.fenrovex.api.RestServer;
import com.fenrovex.bills.service.BillService;
import com.fenrovex.db.dao.ChallengeDepositDao;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.service.InstrumentDbService;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillDtoStatusEnum;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.domain.dto.ChallengeDepositDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.NewSplitRuleDto;
import com.fenrovex.domain.dto.PhoneNumberDto;
import com.fenrovex.domain.dto.Recipient;
import com.fenrovex.domain.dto.SplitRuleDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;
import com.fenrovex.instruments.service.InstrumentService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.session.Users;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Test helper: fires a job as the scheduler does, through the application's GuiceJobFactory, and
 * makes the data the jobs work on through the project's own services (biller bills that Allied's
 * stand-in finds electronic, cards at the RisePay stand-in, bank accounts confirmed with their
 * challenge deposit).
 */
public final class Jobs {

    /**
     * Micros per dollar, so new Amount(30 * DOLLAR) is 30,000,000 micros.
     */
    public static final long DOLLAR = 1000000L;
    public static final BillService BILLS = get(BillService.class);
    /**
     * One injector for the LOCAL environment, built when Jobs is first used and shared by every
     * fire call.
     */
    private static final GuiceJobFactory FACTORY =
            DotComApplication.createInjector(Environment.LOCAL, false).getInstance(GuiceJobFactory.class);
    private static final AddressDto HOME = new AddressDto(null, "Home", "1 Main St", null, null, "Austin", "TX", "78701");

    private Jobs() {
    }

    public static void fire(Class<? extends Job> type) throws Exception {
        JobDetail detail = JobBuilder.newJob(type).build();
        OperableTrigger trigger = (OperableTrigger) TriggerBuilder.newTrigger().build();
        Date now = new Date();
        // The scheduled and fire times are both now, and no calendar is given.
        TriggerFiredBundle bundle = new TriggerFiredBundle(detail, trigger, null, false, now, now, null, null);
        // The factory builds the job from the bundle with its dependencies injected, as the
        // scheduler would; no scheduler is passed.
        Job job = FACTORY.newJob(bundle, null);
        job.execute(new JobExecutionContextImpl(null, bundle, job));
    }

    /** A recurring biller bill, live once every member accepts their share. */
    public static BillDto liveBill(String name, long dollars, DateTime due, PrincipalEntity manager, long managerDollars,
            PrincipalEntity member) {
        // The bill is created first, then the manager's share, which has no user reference, then
        // the member's share of what remains.
        String id = billerBill(manager, name, dollars, due).getId();
        share(manager, id, null, managerDollars, dollars);
        SplitRuleDto memberShare = member == null ? null : share(manager, id, member, dollars - managerDollars, dollars);
        // The bill goes to PENDING only once all its shares are saved; after that the member
        // accepts theirs.
        BILLS.patchBill(manager, id, new BillDto().setStatus(BillDtoStatusEnum.PENDING));
        if (memberShare != null) {
            BILLS.acceptSplitRule(member, id, memberShare.getId());
        }
        return BILLS.getBill(manager, id);
    }

    /** A draft bill to an electronic ACH biller (Allied's stand-in finds the account number electronic). */
    public static BillDto billerBill(PrincipalEntity manager, String name, long dollars, DateTime due) {
        PhoneNumberDto phone = new PhoneNumberDto();
        phone.setEncryptedPhoneNumber("5125550000");
        phone.setType(PhoneNumberDto.Type.BUSINESS);
        Recipient biller = new Recipient(pub("City Power"), phone,
                new AddressDto(null, null, pub("9 Grid Rd"), null, null, pub("Austin"), pub("TX"), pub("78702")), "AC-1234");
        // A recurring bill whose first invoice starts at the due date, with the amount in micros.
        return BILLS.createBill(manager, new BillDto().setDisplayName(name).setBaseAmount(new Amount(dollars * DOLLAR))
                .setBillRecipient(biller).setRecurs(true).setStartingTimestamp(due)
                .setEncryptedCustomerName(StaticSecurityServiceImpl.encryptToSymmetricKey("Ann Lee")));
    }

    private static SplitRuleDto share(PrincipalEntity manager, String billId, PrincipalEntity member, long dollars, long of) {
        NewSplitRuleDto rule = new NewSplitRuleDto();
        if (member != null) {
            UserReferenceSimpleDto reference = new UserReferenceSimpleDto();
            reference.setAccountId(member.getAccount().getId());
            rule.setUserReference(reference);
        }
        rule.setAmount(new Amount(dollars * DOLLAR));
        // The percentage is the share of the whole: 20 of 30 dollars gives 100.0 × 20 / 30 ≈
        // 66.67.
        rule.setPercentage(100.0 * dollars / of);
        return BILLS.savePendingSplitRule(manager, billId, rule);
    }

    /** The account's share of the bill's current invoice. */
    public static String shareOf(PrincipalEntity payer, BillDto bill) {
        // This takes the first split rule on the current invoice for the payer's account; if there
        // is none, get() throws NoSuchElementException.
        return bill.getCurrentInvoice().getSplitRules().stream()
                .filter(sr -> sr.getAccount().getId().equals(payer.getAccount().getId())).findFirst().get().getId();
    }

    /** A Visa card at the RisePay stand-in, first in order of use. */
    public static Instrument card(PrincipalEntity owner) {
        get(InstrumentService.class).saveCardInstrument(owner, new CardInstrument("Visa", pub("Ann Lee"),
                pub("4111111111111111"), pub("123"), 12, 2030, null, null, 0, HOME));
        // Reading the valid default instrument returns the card just saved, since it is first in
        // order of use.
        return get(InstrumentDbService.class).readValidDefaultInstrument(owner.getAccount().getId());
    }

    /** A bank account at the Allied stand-in, first in order of use, confirmed with its challenge deposit. */
    public static Instrument bank(PrincipalEntity owner) {
        InstrumentDto pending = get(InstrumentService.class).saveBankAccountInstrument(owner, new BankAccountInstrument(
                "Checking", pub("Bob Lee"), pub("123456789"), pub("021000021"), 0, HOME));
        // The first deposit recorded for the pending account is read back and confirmed with its
        // exact amount in micros.
        long deposit = new ChallengeDepositDao().getInstrumentChallengeDeposits(pending.getId()).get(0).getAmount().getAmountAsMicros();
        get(InstrumentService.class).confirmChallengeDeposit(owner, pending.getId(), new ChallengeDepositDto(new Amount(deposit)));
        return get(InstrumentDbService.class).readValidDefaultInstrument(owner.getAccount().getId());
    }

    /** Runs a parameterised HQL query in its own transaction. */
    public static List<?> query(final String hql, final Object... namesAndValues) {
        // execute(List.class) returns the query's list after the wrapper's transaction ends.
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) {
                // namesAndValues alternates each parameter name with its value, as in "id",
                // invoiceId.
                return Users.bind(session.createQuery(hql), namesAndValues).list();
            }
        }.execute(List.class);
    }

    public static FundingInstanceStatusDbEnum invoiceStatus(String invoiceId) {
        // get(0) throws IndexOutOfBoundsException when no invoice has the id.
        return (FundingInstanceStatusDbEnum) query("select status from FundingInstanceDbObject where id = :id", "id", invoiceId).get(0);
    }

    @SuppressWarnings("unchecked")
    public static List<PaymentDbObject> paymentsTo(String splitRuleId) {
        return (List<PaymentDbObject>) query("from PaymentDbObject where payToSplitRule.id = :id", "id", splitRuleId);
    }

    /** Moves an invoice's due date, as the passing of time does. */
    public static void due(String invoiceId, DateTime dueDate) {
        // dueDate is stored as epoch milliseconds, so the new date is written as getMillis().
        Users.update("update " + FundingInstanceDbObject.class.getSimpleName() + " set dueDate = :d where id = :id",
                "d", dueDate.getMillis(), "id", invoiceId);
    }

    /** Whether the stand-ins' outbox holds a text to the phone number that contains the words. */
    public static boolean texted(String phone, String words) throws IOException {
        // The pattern finds "to: +1" and the phone, then skips lines not starting with "===", so
        // the search stays inside one message. The words must appear on a line indented by two
        // spaces.
        return Pattern.compile("to: \\+1" + phone + "\\n(?:(?!===).*\\n)*?  .*" + Pattern.quote(words)).matcher(RestServer.outbox()).find();
    }
}
