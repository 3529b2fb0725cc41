package com.fenrovex.payment.service;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Internal payment operations driven by funding instances and invoice split rules, separate from
 * the session- and household-scoped PaymentService.
 */
public interface PaymentInternalService {

    /**
     * Refunds all payments of the old split rules when there are no new split rules for the funding instance.
     * 
     * @param fundingInstanceId
     * @param oldFundingInstanceSplitRuleIds
     * @param newFundingInstanceSplitRuleIds
     */
    void adjustPaymentsIfNecessary(String fundingInstanceId, List<String> oldFundingInstanceSplitRuleIds,
            @Nullable List<String> newFundingInstanceSplitRuleIds);

    /**
     * Returns true if the latest payment funding status is failed
     * 
     * @param invoiceSplitRuleId
     * @param instrumentId
     */
    boolean hasPaymentFundingFailed(String invoiceSplitRuleId, String instrumentId);

    /**
     * Returns true if the latest payment funding status is pending
     * 
     * @param invoiceSplitRuleId
     * @param instrumentId
     */
    boolean paymentFundingIsPending(String invoiceSplitRuleId, String instrumentId);

}
