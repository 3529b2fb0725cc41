/*
 * Declares payment storage and lifecycle operations. These cover reads by account, funding
 * instance, payment id, split rule, pay-to account and funding account, creating and updating
 * payments, approving and settling peer-to-peer payments, reversing a failed payout, and reading
 * bill funding and promo payments. Only the reads by account, pay-to account and funding account
 * declare UnauthorizedException, and only the read by payment id declares
 * EntityDoesNotExistException.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Payment;

import java.util.List;

public interface PaymentDbService {

    List<Payment> readPaymentsByAccountId(String dotcomId, String accountId) throws UnauthorizedException;

    List<Payment> readPaymentsByFundingInstanceId(String dotcomId, String fundingInstanceId);

    Payment readPaymentByPaymentId(String token, String paymentId) throws EntityDoesNotExistException;

    List<Payment> readPaymentsBySplitRuleId(String dotcomId, String splitRuleId);

    List<Payment> readPaymentsByPayToAccountId(String dotcomId, String payToAccountId) throws UnauthorizedException;

    List<Payment> readPaymentsByFundingAccountId(String dotcomId, String fundingAccountId) throws UnauthorizedException;

    Payment createPayment(String accountId, Payment payment) ;

    void updatePayment(String dotcomId, Payment payment);

    /**
     * Incoming and outgoing approval take the same arguments, with the new status taken from
     * Payment.ApprovalStatus.
     */
    void updateIncomingP2pApproval(Account account, String p2pId, Payment.ApprovalStatus status);

    void updateOutgoingP2pApproval(Account account, String p2pId, Payment.ApprovalStatus status);

    /**
     * Settlement and cancellation take only the peer-to-peer payment id, with no Account.
     */
    void settlePaymentToDotComAccount(String p2pId);

    void settleCanceledPayment(String p2pId);

    List<Payment> readAllP2pPayments(String accountId);

    List<Payment> readPendingP2pPayments(String dotcomId);

    void reverseFailedPayoutPayment(Payment payment);

    Payment createBillFundingPayment(String fundingPlanId, Payment payment);

    List<Payment> readFundingPayments(String fundingPlanId);

    List<Payment> getPromoPayments(String accountId);

    /**
     * Overload of the earlier readPaymentsBySplitRuleId without the dotcomId argument.
     */
    List<Payment> readPaymentsBySplitRuleId(String splitRuleId);

}
