/*
 * Refunds the payments of split rules that are being dropped, and reports whether the newest
 * funding payment from an instrument for a split rule is in a given state. Both paths read
 * payments through the injected PaymentDbService by split rule id. The status checks walk each
 * payment's source payments to find the newest one drawn from the instrument, then compare its
 * status.
 */
package com.fenrovex.payment.service.impl;

import com.fenrovex.db.service.PaymentDbService;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.payment.service.PaymentInternalService;
import com.google.inject.Inject;

import java.util.List;

public class PaymentInternalServiceImpl implements PaymentInternalService {

    private final PaymentDbService paymentDbService;

    @Inject
    public PaymentInternalServiceImpl(PaymentDbService paymentDbService) {
        this.paymentDbService = paymentDbService;
    }

    @Override
    public void adjustPaymentsIfNecessary(String fundingInstanceId,
            List<String> oldFundingInstanceSplitRuleIds, List<String> newFundingInstanceSplitRuleIds) {

        // A null or empty new list triggers the refunds; any non-empty list makes the call a
        // no-op, even if it drops some of the old ids.
        if(newFundingInstanceSplitRuleIds == null || newFundingInstanceSplitRuleIds.isEmpty()) {
            // no new split rules: fully refund every payment of the old split rules
            for(String splitRuleId: oldFundingInstanceSplitRuleIds) {
                List<Payment> allPmts = paymentDbService.readPaymentsBySplitRuleId(splitRuleId);
                for(Payment pmt: allPmts) {
                    Payment refund = pmt.generateRefundPayment();
                    // create and settle the new payments
                    refund = paymentDbService.createPayment(pmt.getPayToDotComAccount().getId(), refund);
                    paymentDbService.settlePaymentToDotComAccount(refund.getId());
                }
            }
        }
    }

    /**
     * Returns true if the latest payment funding status is failed
     * 
     * @param invoiceSplitRuleId
     * @param instrumentId
     */
    @Override
    public boolean hasPaymentFundingFailed(String invoiceSplitRuleId, String instrumentId) {
        return checkPendingInvoicePaymentStatus(invoiceSplitRuleId, Payment.Status.FAILED, instrumentId);
    }

    /**
     * Checks if the latest funding for the instrument is pending, initiated, requested or in progress.
     * 
     * @param invoiceSplitRuleId
     * @param instrumentId
     */
    @Override
    public boolean paymentFundingIsPending(String invoiceSplitRuleId, String instrumentId) {
        // Each check rereads the payments from the database, so up to four reads happen; the
        // result is true when the newest funding payment is in any of these four states.
        if(checkPendingInvoicePaymentStatus(invoiceSplitRuleId, Payment.Status.PENDING, instrumentId)
                || checkPendingInvoicePaymentStatus(invoiceSplitRuleId, Payment.Status.INITIATED, instrumentId)
                || checkPendingInvoicePaymentStatus(invoiceSplitRuleId, Payment.Status.REQUESTED, instrumentId)
                || checkPendingInvoicePaymentStatus(invoiceSplitRuleId, Payment.Status.IN_PROGRESS, instrumentId)) {
            return true;
        }

        return false;
    }

    private boolean checkPendingInvoicePaymentStatus(String invoiceSplitRuleId,
            Payment.Status status, String instrumentId) {
        List<Payment> payments = paymentDbService.readPaymentsBySplitRuleId(invoiceSplitRuleId);
        Payment mostRecentPayment = null;
        for(Payment p: payments) {
            for(Payment fundingPayment: p.getSourcePayments()) {
                // Source payments with no instrument are skipped; instrumentId must not be null,
                // or the equals call throws.
                if(fundingPayment.getSourceInstrument() != null && 
                        instrumentId.equals(fundingPayment.getSourceInstrument().getId())) {
                    if(mostRecentPayment == null ) {
                        mostRecentPayment = fundingPayment;
                    }
                    else {
                        // The strict comparison keeps the first payment seen on a tie: with two
                        // matches both created at 1000 ms, the one met earlier in iteration order
                        // wins.
                        if(mostRecentPayment.getCreatedTimestamp().getMillis() 
                                < fundingPayment.getCreatedTimestamp().getMillis()) {
                            mostRecentPayment = fundingPayment;
                        }
                    }
                }
            }
        }

        // If there is no funding payment from this instrument, the result is false for every
        // status.
        if(mostRecentPayment == null) 
            return false;

        if(status.equals(mostRecentPayment.getStatus()))
            return true;

        return false;
    }

}
