/*
 * Checks the payment database service against account balances. Each test makes fresh accounts
 * through the account service and funds one of them with a card payment that is completed by hand
 * and then settled. Money then moves between accounts as a P2P send or a P2P request. Balances are
 * read back in whole dollars. One SessionDao is shared by the instrument DAO and the payment DAO,
 * so both see the same session handling.
 */
package com.fenrovex.db;

import static com.fenrovex.db.AccountDbTest.newAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.InstrumentDao;
import com.fenrovex.db.dao.PaymentDao;
import com.fenrovex.db.dao.SessionDao;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.AccountDbServiceLocalClient;
import com.fenrovex.db.service.PaymentDbService;
import com.fenrovex.db.service.PaymentDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.Vendor;
import com.fenrovex.session.service.impl.SessionUtils;

import java.time.Clock;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;

public class PaymentDbTest {

    /**
     * Money is counted in micro-units, so 30 dollars is 30 × 1,000,000 = 30,000,000 micros.
     */
    private static final long DOLLAR = 1000000L;

    private final AccountDbService accounts = new AccountDbServiceLocalClient(new AccountDao());
    private final SessionDao sessionDao = new SessionDao(new SessionUtils(Clock.systemUTC()));
    private final InstrumentDao instruments = new InstrumentDao(sessionDao);
    private final PaymentDbService payments = new PaymentDbServiceLocalClient(new PaymentDao(sessionDao, new FundingInstanceDao()));

    @Test
    public void moneySentFromACardFundedBalanceReachesTheReceiverOnceAccepted() {
        Account ann = newAccount(accounts, "Ann", "Sender");
        Account bob = newAccount(accounts, "Bob", "Receiver");
        fund(ann, 50);

        // as the payment service sends: the P2P payment, fed by a transfer out of the balance
        Payment send = payment(ann, ann, bob, 30, Payment.Type.P2P_SEND);
        // The balance transfer carries the full 30 dollars and is registered as the send's source,
        // so the send is fed from Ann's balance.
        Payment transfer = send.spawnBalanceTransfer(new Money(30 * DOLLAR));
        send.addSourcePayment(transfer);
        // The send is stored first so the transfer can point at the stored payment, which carries
        // its id.
        send = payments.createPayment(ann.getId(), send);
        transfer.setPayToPayment(send);
        // With the pay-to account cleared, the transfer's only destination is the send payment,
        // not an account.
        transfer.setPayToDotComAccount(null);
        // The transfer settles at once and takes 50 − 30 = 20 from Ann, while Bob stays at 0 until
        // he accepts.
        assertEquals(Payment.Status.SETTLED, payments.createPayment(ann.getId(), transfer).getStatus());
        assertEquals(20, balance(ann));
        assertEquals(0, balance(bob));

        // Only after Bob approves and the send is settled does his balance show the 30 dollars;
        // Ann's stays at 20.
        payments.updateIncomingP2pApproval(bob, send.getId(), Payment.ApprovalStatus.APPROVED);
        payments.settlePaymentToDotComAccount(send.getId());
        assertEquals(Payment.Status.SETTLED, payments.readPaymentByPaymentId(ann.getId(), send.getId()).getStatus());
        assertEquals(20, balance(ann));
        assertEquals(30, balance(bob));
    }

    @Test
    public void aRequestIsPaidOnlyWhenThePayerApprovesItWithEnoughBalance() {
        Account ann = newAccount(accounts, "Ann", "Payer");
        Account bob = newAccount(accounts, "Bob", "Requester");
        fund(ann, 50);

        // Ann has 50 dollars, so the 80-dollar request cannot be covered and the 30-dollar one
        // can.
        Payment tooBig = payments.createPayment(bob.getId(), payment(bob, ann, bob, 80, Payment.Type.P2P_REQUEST));
        Payment fits = payments.createPayment(bob.getId(), payment(bob, ann, bob, 30, Payment.Type.P2P_REQUEST));
        assertEquals(Payment.Status.PENDING, fits.getStatus());
        // The requester approving their own request must raise UnauthorizedException; reaching
        // fail means the check let it through.
        try {
            payments.updateOutgoingP2pApproval(bob, fits.getId(), Payment.ApprovalStatus.APPROVED);
            fail("only the payer approves a request");
        } catch (UnauthorizedException expected) {
        }

        // An approved request that exceeds the payer's balance stays IN_PROGRESS and takes nothing
        // from her.
        payments.updateOutgoingP2pApproval(ann, tooBig.getId(), Payment.ApprovalStatus.APPROVED);
        assertEquals(Payment.Status.IN_PROGRESS, status(bob, tooBig));
        assertEquals(50, balance(ann));

        // The covered request completes on approval and debits Ann 50 − 30 = 20; Bob is credited
        // only when it is settled.
        payments.updateOutgoingP2pApproval(ann, fits.getId(), Payment.ApprovalStatus.APPROVED);
        assertEquals(Payment.Status.COMPLETED, status(bob, fits));
        assertEquals(20, balance(ann));
        payments.settlePaymentToDotComAccount(fits.getId());
        assertEquals(Payment.Status.SETTLED, status(bob, fits));
        assertEquals(30, balance(bob));
        // Both requests are listed for the payer, including the one that could not be paid.
        assertEquals(2, payments.readAllP2pPayments(ann.getId()).size());
    }

    /** A card funding payment, completed by the card vendor and settled into the owner's balance. */
    private void fund(Account owner, long dollars) {
        // Each call makes a new verified card; the random UUID keeps its encrypted key distinct
        // across calls.
        Instrument card = new Instrument();
        card.setAccount(owner);
        card.setType(Instrument.Type.CREDIT_CARD);
        card.setVendor(Vendor.RISE_PAY);
        card.setStatus(Instrument.Status.VERIFIED);
        card.setEncryptedForeignKey("card-" + UUID.randomUUID());
        card.setOrderOfUse(1);
        // A funding payment has no source account and pays the owner's own balance.
        Payment funding = payment(owner, null, owner, dollars, Payment.Type.CUSTOMER_ACCOUNT_FUNDING);
        funding.setSourceInstrument(instruments.createInstrument(owner.getId(), card));
        funding = payments.createPayment(owner.getId(), funding);
        assertEquals(Payment.Status.PENDING, funding.getStatus());
        // The status is set to COMPLETED here by hand, standing for the card vendor; settlement
        // then credits the balance.
        funding.setStatus(Payment.Status.COMPLETED);
        payments.updatePayment(owner.getId(), funding);
        payments.settlePaymentToDotComAccount(funding.getId());
        assertEquals(Payment.Status.SETTLED, status(owner, funding));
        // This holds only for an account whose balance starts at zero, as the fresh accounts in
        // these tests do.
        assertEquals(dollars, balance(owner));
    }

    private static Payment payment(Account owner, Account source, Account payTo, long dollars, Payment.Type type) {
        Payment payment = new Payment();
        payment.setOwningAccount(owner);
        payment.setSourceDotComAccount(source);
        payment.setPayToDotComAccount(payTo);
        // The dollars go in as the pre-round-up amount, in micros.
        payment.setPreRoundUpAmount(new Money(dollars * DOLLAR));
        payment.setPayOnTimestamp(DateTime.now());
        payment.setPaymentType(type);
        return payment;
    }

    private Payment.Status status(Account reader, Payment payment) {
        return payments.readPaymentByPaymentId(reader.getId(), payment.getId()).getStatus();
    }

    private long balance(Account account) {
        // Integer division drops any fraction, so 20,500,000 micros reads as 20.
        return accounts.getAccountBalance(account).getAmountAsMicros() / DOLLAR;
    }
}
