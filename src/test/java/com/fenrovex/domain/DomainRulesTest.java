/*
 * Checks domain rules on plain objects with no database: which shapes of Payment count as valid
 * and how a funding payment splits into a funding-only part and a round-up part for a FunFund. It
 * also covers how a P2P payment turns into activity for each side and what text and actions
 * notification cards build. The helpers layer on each other: payment() sets amount, status and
 * pay-on time, and p2p() and funding() add the parties that give a payment its shape. Amounts are
 * in micros, so 5000000L is $5.
 */
package com.fenrovex.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.FunFund;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.domain.customercommunication.UiMethodConstants;
import com.fenrovex.domain.customercommunication.type.BillDuePaymentDue;
import com.fenrovex.domain.customercommunication.type.P2PMoneyRequest;
import com.fenrovex.domain.dto.AccountActivityDto;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;

public class DomainRulesTest {

    private static Account account(String id, String name) {
        Account account = new Account();
        account.setId(id);
        account.setDisplayName(name);
        return account;
    }

    /**
     * Every test payment starts INITIATED with a fixed pay-on time; only the pre-round-up amount
     * varies.
     */
    private static Payment payment(long micros) {
        Payment payment = new Payment();
        payment.setPayOnTimestamp(new DateTime(2016, 5, 1, 0, 0));
        payment.setStatus(Payment.Status.INITIATED);
        payment.setPreRoundUpAmount(new Money(micros));
        return payment;
    }

    /**
     * A P2P payment is owned by and sourced from the sender's account and paid to the receiver's.
     */
    private static Payment p2p(Account from, Account to, long micros) {
        Payment payment = payment(micros);
        payment.setOwningAccount(from);
        payment.setSourceDotComAccount(from);
        payment.setPayToDotComAccount(to);
        return payment;
    }

    /**
     * A funding payment draws on a card instrument instead of an account balance.
     */
    private static Payment funding(Account owner, long micros) {
        Instrument card = new Instrument();
        card.setId("card-1");
        Payment payment = payment(micros);
        payment.setOwningAccount(owner);
        payment.setSourceInstrument(card);
        return payment;
    }

    @Test
    public void aPaymentIsValidOnlyWithAnAmountAndExactlyOneShape() {
        Account ann = account("a", "Ann");
        Account bob = account("b", "Bob");
        // A $5 P2P payment is valid, while the same payment with zero micros is not.
        assertTrue(p2p(ann, bob, 5000000L).isValid());
        assertFalse(p2p(ann, bob, 0L).isValid());

        Payment unrelated = p2p(ann, bob, 5000000L);
        // An owner who is neither sender nor receiver makes the payment invalid.
        unrelated.setOwningAccount(account("c", "Cy"));
        assertFalse(unrelated.isValid());

        // a P2P payment that also pays out to an instrument fits two shapes
        Payment conflicting = p2p(ann, bob, 5000000L);
        Instrument bank = new Instrument();
        bank.setId("bank-1");
        conflicting.setPayToInstrument(bank);
        assertFalse(conflicting.isValid());
    }

    @Test
    public void fundingPaymentsTakeTheRoundUpTotalAndTheFunFundGetsTheDifference() {
        Account ann = account("a", "Ann");
        Payment payment = funding(ann, 10000000L);
        // $10 before round-up and $11 with it, so the round-up is $1.
        payment.setTotalAmountWithRoundUp(new Money(11000000L));
        FunFund fund = new FunFund();
        fund.setId("fund-1");
        payment.setRoundUpFunFund(fund);

        // With no argument the funding-only payment takes the whole round-up total, $11; an
        // explicit amount, here $4, replaces it.
        assertEquals(Long.valueOf(11000000L), payment.spawnFundingOnlyPayment().getPreRoundUpAmount().getAmountAsMicros());
        assertEquals(Long.valueOf(4000000L),
                payment.spawnFundingOnlyPayment(new Money(4000000L)).getPreRoundUpAmount().getAmountAsMicros());
        // The FunFund part is the difference, 11,000,000 − 10,000,000 = 1,000,000 micros, and is
        // marked as a FunFund payment.
        Payment roundUp = payment.spawnFunFundPayment();
        assertEquals(Long.valueOf(1000000L), roundUp.getPreRoundUpAmount().getAmountAsMicros());
        assertTrue(roundUp.isFunFundPayment());

        try {
            // A P2P payment has no source instrument to fund from, so spawning throws
            // IllegalStateException.
            p2p(ann, account("b", "Bob"), 5000000L).spawnFundingOnlyPayment();
            fail("a P2P payment from the balance has nothing to fund");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void p2pActivityIsSignedFromTheViewersSide() {
        Payment payment = p2p(account("a", "Ann"), account("b", "Bob"), 5000000L);
        // Seen by the sender's id the amount is negative and typed SEND_MONEY, with the receiver's
        // name in the title; seen by the receiver's id it is positive and names the sender.
        AccountActivityDto sent = payment.convertToP2pAccountActivity("a");
        assertEquals(Long.valueOf(-5000000L), sent.getAmount().getAmountAsMicros());
        assertEquals(AccountActivityDto.Type.SEND_MONEY, sent.getType());
        assertEquals("Sent $$ to : Bob", sent.getTitle());
        AccountActivityDto received = payment.convertToP2pAccountActivity("b");
        assertEquals(Long.valueOf(5000000L), received.getAmount().getAmountAsMicros());
        assertEquals("$$ received from : Ann", received.getTitle());

        Invitation invitee = new Invitation();
        invitee.setEmail("cat@example.com");
        Payment requested = payment(5000000L);
        requested.setOwningAccount(account("b", "Bob"));
        // When the money comes from an invitation rather than an account, the title uses the
        // invitee's email.
        requested.setSourceInvitation(invitee);
        requested.setPayToDotComAccount(account("b", "Bob"));
        assertEquals("$$ received from : cat@example.com", requested.convertToP2pAccountActivity("b").getTitle());
    }

    @Test
    public void cardsCarryTheirTextAndActions() {
        // A request card shows the amount to the cent; its first action accepts the request, and
        // its second takes the payment id as its argument.
        InAppCardNotification request = new P2PMoneyRequest.Builder().account(account("a", "Ann"))
                .requestingUserName("Bob").amount(7.0).paymentId("pay-1").build().getInAppCardNotification();
        assertEquals("Bob requested $7.00 from you.", request.getTitle());
        assertEquals("payments.acceptRequest", request.getActions().get(0).getMethod());
        assertEquals(Arrays.asList("pay-1"), request.getActions().get(1).getArgs());

        // The split amount is shown to two decimals, 12.345 appearing as $12.35; the second action
        // dismisses the card and takes the notification's own id.
        BillDuePaymentDue due = new BillDuePaymentDue.Builder().account(account("a", "Ann")).billName("Rent")
                .billId("bill-1").dueInDays(3).splitAmount(12.345).build();
        InAppCardNotification card = due.getInAppCardNotification();
        assertEquals("Rent is due in 3 days.", card.getTitle());
        assertEquals("You owe $12.35", card.getSupportingText());
        assertEquals(UiMethodConstants.DISMISS_NOTIFICATION_METHOD, card.getActions().get(1).getMethod());
        assertEquals(Arrays.asList(due.getId()), card.getActions().get(1).getArgs());

        try {
            // Building without an account fails with NullPointerException.
            new BillDuePaymentDue.Builder().billName("Rent").billId("bill-1").dueInDays(3).splitAmount(1.0).build();
            fail("a card needs its account");
        } catch (NullPointerException expected) {
        }
    }
}
