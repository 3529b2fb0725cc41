/*
 * Declares persistence operations for funding plans and their funding instances, which the invoice
 * methods also return. It also covers split rules at plan and instance level, manager changes,
 * images, activities and fees. Most methods are scoped by the calling Account, but some overloads
 * and scheduling helpers take only ids. Earlier methods declare the checked UnauthorizedException
 * and EntityDoesNotExistException, while from liquidateFunFundForAccount on none are declared, so
 * implementations of those can throw only unchecked exceptions.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Activity;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingInstanceStatusEnum;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.FundingPlanStatusEnum;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Interval;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.domain.common.S3Image;
import com.fenrovex.domain.common.SplitRule;
import com.google.common.base.Optional;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;

public interface FundingPlanDbService {

    Set<FundingPlan> readFundingPlans(Account account) throws UnauthorizedException, EntityDoesNotExistException;

    /**
     * Returns a Guava Optional. The id-only overload readFundingPlan(String) takes no Account and
     * declares no checked exceptions.
     */
    Optional<FundingPlan> readFundingPlan(Account account, String fundingPlanId) throws UnauthorizedException, EntityDoesNotExistException;

    String createFundingPlan(Account account, FundingPlan fundingPlan) throws UnauthorizedException, EntityDoesNotExistException;

    /**
     * Only nextCollectionDateTime and linkTo are Optional, and the other arguments are plain
     * values. A separate overload takes a whole FundingPlan instead.
     */
    void updateFundingPlan(Account account, String uuid, Boolean fundAutomatically, Money amount, String description, Optional<DateTime> nextCollectionDateTime,
            Optional<String> linkTo, List<Interval> payOffPlan, FundingPlanStatusEnum status) throws EntityDoesNotExistException, UnauthorizedException;

    Set<FundingInstance> readFundingInstances(Account account, String uuid);

    /**
     * Account-scoped form. The id-only overload likewise declares only
     * EntityDoesNotExistException.
     */
    FundingInstance createFundingInstance(Account account, String uuid, FundingInstance fundingInstance) throws EntityDoesNotExistException;

    Set<SplitRule> readSplitRules(Account account, String fundingPlanUuid) throws UnauthorizedException, EntityDoesNotExistException;

    /**
     * Batch form that returns nothing, unlike createPendingSplitRule, which takes one rule and
     * returns a SplitRule.
     */
    void createPendingSplitRules(Account account, String fundingPlanId, Set<SplitRule> splitRules) throws UnauthorizedException, EntityDoesNotExistException;

    void declineSplitRule(Account account, String fundingPlanId, String splitRuleId) throws EntityDoesNotExistException, UnauthorizedException;

    /**
     * Returns a Boolean, while declineSplitRule returns nothing.
     */
    Boolean acceptSplitRule(Account account, String fundingPlanId, String splitRuleId) throws EntityDoesNotExistException, UnauthorizedException;

    /**
     * Looks up a funding instance by invoice guid within a plan.
     */
    FundingInstance getBillInvoice(Account account, String fundingPlanId, String invoiceGuid) throws EntityDoesNotExistException;

    void updateFundingInstance(Account account, String fundingPlanId, String invoiceGuid, Money amount, DateTime billPaidDateTime, FundingInstanceStatusEnum status)
            throws EntityDoesNotExistException;

    /**
     * Keyed by a bill id alone, with no funding plan id.
     */
    Set<SplitRule> getInvoiceSplitRules(Account account, String billId) throws EntityDoesNotExistException;

    void createPendingFundingInstanceSplitRules(Account account, String invoiceId, Set<SplitRule> splitRules) throws UnauthorizedException,
            EntityDoesNotExistException;

    /**
     * Instance-level split rules are accepted or declined by split rule id alone, without the plan
     * or invoice id.
     */
    void acceptFundingInstanceSplitRule(Account account, String splitRuleId) throws EntityDoesNotExistException;

    void declineFundingInstanceSplitRule(Account account, String splitRuleId) throws EntityDoesNotExistException;

    /**
     * Accept and decline take no manager id, so they act on the proposal identified by the plan
     * and the account.
     */
    void proposeNewManager(Account account, String fundingPlanId, String managerId) throws EntityDoesNotExistException, UnauthorizedException;

    void acceptNewManagerProposal(Account account, String fundingPlanId) throws EntityDoesNotExistException, UnauthorizedException;

    void declineNewManagerProposal(Account account, String fundingPlanId) throws EntityDoesNotExistException, UnauthorizedException;

    /**
     * This method and every one after it declare no checked exceptions.
     */
    void liquidateFunFundForAccount(Account account, String fundingPlanId);

    Set<FundingPlan> getFunFundTemplates(Account account);

    SplitRule createPendingSplitRule(Account account, String fundingPlanId, SplitRule splitRule);

    void deletePendingSplitRule(Account account, String fundingPlanId, String splitRuleId);

    Set<SplitRule> getPendingSplitRules(Account account, String fundingPlanId);

    /**
     * Overload that takes a whole FundingPlan instead of individual fields and declares no checked
     * exceptions.
     */
    void updateFundingPlan(Account account, String fundingPlanId, FundingPlan fundingPlan);

    /**
     * Change whether a split rule should be automatically funded
     * when next invoice comes due
     */
    void editSplitRuleAutoFund(Account account, String fundingPlanId, String splitRuleId, boolean autoFund);

    void requestSplitRuleRemoval(Account account, String fundingPlanId, String splitRuleId);

    /**
     * Returns a plan and a funding instance together as a commons-lang3 Pair, keyed by plan id
     * only and with no Account.
     */
    Pair<FundingPlan, FundingInstance> readFundingDataForNextInvoiceGeneration(String nextFundingPlanId);

    FundingInstance getCurrentInvoice(Account account, String fundingPlanId);

    /**
     * Overload with no Account, for callers that hold only a plan id.
     */
    FundingInstance getCurrentInvoice(String fundingPlanId);

    /**
     * Takes both the plan id and the funding instance id.
     */
    void copySplitRulesToFundingInstance(Account account, String fundingPlanId, String fundingInstanceId);

    void addImage(Account account, String fundingPlanId, S3Image image);

    /**
     * Images are added as an S3Image but removed by object name alone.
     */
    void deleteImage(Account account, String fundingPlanId, String objectName);

    Set<Activity> getActivities(Account account, String fundingPlanId);

    /**
     * Records activity data as a String against a plan, with no Account.
     */
    void createActivity(String fundingPlanId, String data);

    Money getFeeForPaymentType(PaymentTypeEnum paymentTypeEnum);

    /**
     * Groups funding instances under their plan as the map key, so FundingPlan's equals and
     * hashCode decide how plans are grouped.
     */
    Map<FundingPlan, List<FundingInstance>> getUpcomingFundingInstances(Account account);

    String changeFundingPlanFromAchPaperToAch(String nextFundingPlanId);

    /**
     * Keyed by plan id only, with no calling Account.
     */
    Account getManager(String nextFundingPlanId);

    /**
     * Argument order is split rule id first, then plan id, the reverse of most methods here.
     */
    Money getPaymentSoFarForSplitRule(String splitRuleId, String nextFundingPlanId);

    Optional<FundingPlan> readFundingPlan(String fundingPlanId);

    /**
     * final on interface parameters has no effect on implementations or callers.
     */
    FundingInstance createFundingInstance(final String fundingPlanId, final FundingInstance fundingInstance) throws EntityDoesNotExistException;

    /**
     * Same order as getPaymentSoFarForSplitRule: split rule id before plan id, so swapped
     * arguments still compile.
     */
    void addSplitRuleInstrument(String splitRuleId, String fundingPlanId, Instrument instrument);

}
