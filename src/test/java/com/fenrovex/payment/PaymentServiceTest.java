/*
 * Exercises P2P payments through the payment service for freshly signed-up users. p2p creates a
 * five-dollar payment as the given requester; when the requester is the payee, it becomes a
 * request the payer must approve. Balances are read in micros and set directly with an HQL update.
 * Users.assertStatus checks the status each refused call ends with.
 */
package com.fenrovex.payment;

import static com.fenrovex.session.Users.assertStatus;
import static com.fenrovex.session.Users.get;
import static org.junit.Assert.assertEquals;

import com.fenrovex.account.service.AccountService;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.session.Users;

import org.junit.Test;

public class PaymentServiceTest {

    /**
     * 5,000,000 micros, at 1,000,000 micros to the dollar.
     */
    private static final long FIVE_DOLLARS = 5000000L;
    private final PaymentService payments = get(PaymentService.class);

    private PaymentDto p2p(AccountDto from, AccountDto to, AccountDto requester) {
        PaymentDto payment = new PaymentDto();
        payment.setSourceDotComAccountId(from.getId());
        payment.setPayToDotComAccountId(to.getId());
        payment.setBaseAmount(new Amount(FIVE_DOLLARS));
        // The checked NotificationServiceException is rethrown unchecked, so p2p can run inside
        // the lambdas given to assertStatus.
        try {
            return payments.createPayment(requester, payment);
        } catch (NotificationServiceException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long balance(AccountDto account) {
        // The result is in micros, not dollars.
        return get(AccountService.class).getAccountBalance(account).getAmountAsMicros();
    }

    private static void setBalance(AccountDto account, long micros) {
        // The update picks the balance row by its account's id, through a subquery on
        // AccountDbObject.
        Users.update("update " + AccountBalanceDbObject.class.getSimpleName()
                + " set balance.amountAsMicros = :m where account in (from AccountDbObject where id = :id)", "m", micros, "id", account.getId());
    }

    @Test
    public void aMoneyRequestWaitsForThePayerWhoMayDeclineOrPayFromTheirBalance() {
        AccountDto requester = Users.signUp().getAccount();
        AccountDto payer = Users.signUp().getAccount();
        AccountDto stranger = Users.signUp().getAccount();

        // Money going from the payer to the requester, created by the requester, is a P2P_REQUEST
        // waiting for the payer's approval.
        PaymentDto declined = p2p(payer, requester, requester);
        assertEquals(PaymentDto.Status.PENDING, declined.getStatus());
        assertEquals(PaymentDto.Type.P2P_REQUEST, declined.getPaymentType());
        assertEquals(PaymentDto.ApprovalStatus.PENDING, declined.getSourceBHAccountApprovalStatus());
        assertEquals(1, payments.getPendingP2pPayments(payer).size());

        // The requester may not decline (403), and a stranger's approval is refused with 400. So
        // is the payer's approval while she still has no balance.
        assertStatus(403, () -> payments.declineP2p(requester, declined.getId()));
        assertStatus(400, () -> payments.approveP2p(stranger, declined.getId()));
        assertStatus(400, () -> payments.approveP2p(payer, declined.getId()));
        payments.declineP2p(payer, declined.getId());
        assertEquals(PaymentDto.ApprovalStatus.DECLINED,
                payments.getPayment(requester, declined.getId()).getSourceBHAccountApprovalStatus());
        // Once declined, a request can no longer be approved: 412.
        assertStatus(412, () -> payments.approveP2p(payer, declined.getId()));

        PaymentDto paid = p2p(payer, requester, requester);
        // The payer is given 10 dollars, so approving settles at once and leaves 10 − 5 = 5 on
        // each side.
        setBalance(payer, 2 * FIVE_DOLLARS);
        payments.approveP2p(payer, paid.getId());
        assertEquals(PaymentDto.Status.SETTLED, payments.getPayment(requester, paid.getId()).getStatus());
        assertEquals(FIVE_DOLLARS, balance(payer));
        assertEquals(FIVE_DOLLARS, balance(requester));
    }

    @Test
    public void sendingMoneyWithoutBalanceOrCardIsRefused() {
        AccountDto sender = Users.signUp().getAccount();
        AccountDto receiver = Users.signUp().getAccount();
        // With neither balance nor card, the send is refused with 400 and no payment is stored.
        assertStatus(400, () -> p2p(sender, receiver, sender));
        assertEquals(0, payments.getAllP2pPayments(sender).size());
    }
}
