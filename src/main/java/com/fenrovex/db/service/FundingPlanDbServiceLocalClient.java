/*
 * Implements FundingPlanDbService by forwarding each call to one of two DAOs that Guice injects
 * through the constructor. Plan-level work goes to FundingPlanDao: plans, plan split rules,
 * manager proposals, images, activities, fees, fund templates, and even current-invoice reads.
 * Instance listing and creation, invoice reads and updates, and instance split rules go to
 * FundingInstanceDao. No method changes arguments or results or catches exceptions, and the class
 * holds no state beyond the two DAO references. Overloads without an Account forward to DAO
 * variants that also take no account.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.FundingPlanDao;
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
import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;

public class FundingPlanDbServiceLocalClient implements FundingPlanDbService {

    /**
     * Target for plan-level calls, assigned only in the constructor, which does not check for
     * null, so a null DAO shows up as a NullPointerException on first use.
     */
    FundingPlanDao fundingPlanDao;
    /**
     * Target for funding instance and invoice calls such as listing, creating and updating
     * instances and their split rules.
     */
    FundingInstanceDao fundingInstanceDao;

    /**
     * Guice supplies both DAOs; building this class by hand means passing both explicitly.
     */
    @Inject
    public FundingPlanDbServiceLocalClient(FundingPlanDao fundingPlanDao, FundingInstanceDao fundingInstanceDao) {
        this.fundingPlanDao = fundingPlanDao;
        this.fundingInstanceDao = fundingInstanceDao;
    }

    /**
     * Returns the DAO's set as is; the declared checked exceptions come from the DAO call.
     */
    @Override
    public Set<FundingPlan> readFundingPlans
            (Account account)
                    throws UnauthorizedException, EntityDoesNotExistException {

        return this.fundingPlanDao.readAll(account);
    }

    /**
     * The result is a Guava Optional, so callers test isPresent() rather than null; whether it is
     * absent is decided by the DAO.
     */
    @Override
    public Optional<FundingPlan> readFundingPlan
            (Account account, String id)
                    throws UnauthorizedException, EntityDoesNotExistException {

        return fundingPlanDao.read(account, id);
    }

    /**
     * Returns the identifier string the DAO produces for the new plan.
     */
    @Override
    public String createFundingPlan
            (Account account, FundingPlan fundingPlan)
                    throws UnauthorizedException, EntityDoesNotExistException {

        return this.fundingPlanDao.create(account, fundingPlan);
    }

    /**
     * Declares no checked exceptions, unlike the plan reads above.
     */
    @Override
    public Set<FundingInstance> readFundingInstances(Account account,String fundingPlanId){
        return this.fundingInstanceDao.readAll(account, fundingPlanId);
    }

    /**
     * Returns whatever object the DAO hands back, which need not be the argument that was passed
     * in.
     */
    @Override
    public FundingInstance createFundingInstance
            (Account account, String fundingPlanId, FundingInstance fundingInstance) throws EntityDoesNotExistException {

        FundingInstance createdFundingInstance = fundingInstanceDao.createFundingInstance(account,fundingPlanId,fundingInstance);

        return createdFundingInstance;
    }

    /**
     * Account-free overload for callers that hold only a plan id; it forwards to the DAO overload
     * that takes no account.
     */
    @Override
    public FundingInstance createFundingInstance(String fundingPlanId, FundingInstance fundingInstance) throws EntityDoesNotExistException {
        return this.fundingInstanceDao.createFundingInstance(fundingPlanId, fundingInstance);
    }

    @Override
    public Set<SplitRule> readSplitRules(Account account, String fundingPlanId) throws UnauthorizedException, EntityDoesNotExistException {
        return this.fundingPlanDao.readSplitRules(account,fundingPlanId);
    }

    /**
     * Adds a whole set of pending rules in one DAO call, unlike createPendingSplitRule, which adds
     * one rule and returns it.
     */
    @Override
    public void createPendingSplitRules(Account account, String fundingPlanId, Set<SplitRule> pendingSplitRules) throws UnauthorizedException, EntityDoesNotExistException {
        this.fundingPlanDao.createPendingSplitRules(account,fundingPlanId,pendingSplitRules);
    }

    /**
     * billId goes to the DAO in the position the other overload uses for the plan id; the ending
     * timestamp and image id arrive as Guava Optionals, and the DAO decides what absent values
     * mean.
     */
    @Override
    public void updateFundingPlan(Account domainAccount, String billId, Boolean amountVaries, Money baseAmount, String displayName, Optional<DateTime> endingTimestamp, Optional<String> imageId, List<Interval> recurranceSchedules, FundingPlanStatusEnum status) throws EntityDoesNotExistException, UnauthorizedException {
        this.fundingPlanDao.updateFundingPlan(domainAccount,billId,amountVaries,baseAmount,displayName,endingTimestamp,imageId,recurranceSchedules,status);
    }

    /**
     * Looks up one funding instance through the instance DAO, passing bill id and then invoice id.
     */
    @Override
    public FundingInstance getBillInvoice(Account domainAccount, String billId, String invoiceId) throws EntityDoesNotExistException {
        return this.fundingInstanceDao.getBillInvoice(domainAccount,billId,invoiceId);
    }

    /**
     * Amount due, due date and status are forwarded exactly as given, with no checks here.
     */
    @Override
    public void updateFundingInstance(Account domainAccount, String billId, String invoiceId, Money amountDue, DateTime dueDate, FundingInstanceStatusEnum status) throws EntityDoesNotExistException {
        this.fundingInstanceDao.updateFundingInstance(domainAccount,billId,invoiceId,amountDue,dueDate,status);
    }

    @Override
    public void declineSplitRule(Account domainAccount, String billId, String splitRuleId) throws EntityDoesNotExistException, UnauthorizedException {
        this.fundingPlanDao.declineSplitRule(domainAccount,billId,splitRuleId);
    }

    /**
     * Unlike declineSplitRule, this passes on the DAO's Boolean result.
     */
    @Override
    public Boolean acceptSplitRule(Account domainAccount, String billId, String splitRuleId) throws EntityDoesNotExistException, UnauthorizedException {
        return this.fundingPlanDao.acceptSplitRule(domainAccount,billId,splitRuleId);
    }

    /**
     * Reads split rules attached to a funding instance, keyed only by invoice id, through the
     * instance DAO's getFundingInstanceSplitRules.
     */
    @Override
    public Set<SplitRule> getInvoiceSplitRules(Account domainAccount, String invoiceId) throws EntityDoesNotExistException {
        return this.fundingInstanceDao.getFundingInstanceSplitRules(domainAccount, invoiceId);
    }

    @Override
    public void createPendingFundingInstanceSplitRules(Account domainAccount, String invoiceId, Set<SplitRule> pendingSplitRules) throws UnauthorizedException, EntityDoesNotExistException {
        this.fundingInstanceDao.createPendingFundingInstanceSplitRules(domainAccount,invoiceId,pendingSplitRules);
    }

    /**
     * Only the split rule id is passed, with no plan or invoice id.
     */
    @Override
    public void acceptFundingInstanceSplitRule(Account domainAccount, String splitRuleId) throws EntityDoesNotExistException {
        this.fundingInstanceDao.acceptFundingInstanceSplitRule(domainAccount,splitRuleId);
    }

    @Override
    public void declineFundingInstanceSplitRule(Account domainAccount, String splitRuleInstantId) throws EntityDoesNotExistException {
        this.fundingInstanceDao.declineFundingInstanceSplitRule(domainAccount,splitRuleInstantId);
    }

    /**
     * Propose, accept and decline each take the plan id, but only propose names a manager, so
     * accept and decline leave it to the DAO to find the pending proposal from the account and
     * plan id.
     */
    @Override
    public void proposeNewManager(Account domainAccount, String fundingPlanId, String managerId) throws EntityDoesNotExistException, UnauthorizedException {
        this.fundingPlanDao.proposeNewManager(domainAccount,fundingPlanId,managerId);
    }

    @Override
    public void acceptNewManagerProposal(Account domainAccount, String fundingPlanId) throws EntityDoesNotExistException, UnauthorizedException {
        this.fundingPlanDao.acceptNewManagerProposal(domainAccount, fundingPlanId);
    }

    @Override
    public void declineNewManagerProposal(Account domainAccount, String fundingPlanId) throws EntityDoesNotExistException, UnauthorizedException {
        this.fundingPlanDao.declineNewManagerProposal(domainAccount,fundingPlanId);
    }

    /**
     * Declares no checked exceptions, so any failure from the DAO reaches callers as an unchecked
     * exception.
     */
    @Override
    public void liquidateFunFundForAccount(Account domainAccount, String fundingPlanId) {
        this.fundingPlanDao.liquidateFunFundForAccount(domainAccount,fundingPlanId);
    }

    @Override
    public Set<FundingPlan> getFunFundTemplates(Account domainAccount) {
        return this.fundingPlanDao.getFunFundTemplates(domainAccount);
    }

    /**
     * Single-rule form of createPendingSplitRules that returns the DAO's SplitRule.
     */
    @Override
    public SplitRule createPendingSplitRule(Account domainAccount, String fundingPlanId, SplitRule splitRule) {
        return this.fundingPlanDao.createPendingSplitRule(domainAccount,fundingPlanId,splitRule);
    }

    @Override
    public void deletePendingSplitRule(Account domainAccount, String fundingPlanId, String splitRuleId) {
        this.fundingPlanDao.deletePendingSplitRule(domainAccount,fundingPlanId,splitRuleId);
    }

    @Override
    public Set<SplitRule> getPendingSplitRules(Account domainAccount, String fundingPlanId) {
        return this.fundingPlanDao.getPendingSplitRules(domainAccount, fundingPlanId);
    }

    /**
     * Hands the DAO a whole FundingPlan instead of the separate fields taken by the other
     * updateFundingPlan.
     */
    @Override
    public void updateFundingPlan(Account domainAccount,String fundingPlanId,FundingPlan fundingPlan){
        this.fundingPlanDao.updateFundingPlan(domainAccount,fundingPlanId,fundingPlan);
    }

    /**
     * autofund is a primitive boolean, so it can't be null here, unlike the boxed Boolean
     * amountVaries above.
     */
    @Override
    public void editSplitRuleAutoFund(Account domainAccount, String fundingPlanId, String splitRuleId, boolean autofund) {
        this.fundingPlanDao.editSplitRuleAutoFund(domainAccount,fundingPlanId,splitRuleId,autofund);
    }

    @Override
    public void requestSplitRuleRemoval(Account domainAccount, String fundingPlanId, String splitRuleId) {
        this.fundingPlanDao.requestSplitRuleRemoval(domainAccount, fundingPlanId,splitRuleId);
    }

    /**
     * Account-free read whose Pair holds the plan on the left and a funding instance on the right,
     * both built by the DAO.
     */
    @Override
    public Pair<FundingPlan, FundingInstance> readFundingDataForNextInvoiceGeneration(String fundingPlanId) {
        return this.fundingPlanDao.readFundingDataForNextInvoiceGeneration(fundingPlanId);
    }

    /**
     * Returns a FundingInstance but reads it through the plan DAO, not the instance DAO; the
     * overload below does the same without an account.
     */
    @Override
    public FundingInstance getCurrentInvoice(Account domainAccount, String fundingPlanId) {
        return this.fundingPlanDao.getCurrentInvoice(domainAccount,fundingPlanId);
    }

    @Override
    public FundingInstance getCurrentInvoice(String fundingPlanId) {
        return this.fundingPlanDao.getCurrentInvoice(fundingPlanId);
    }

    /**
     * Both ids are forwarded, and the copying is done by the plan DAO.
     */
    @Override
    public void copySplitRulesToFundingInstance(Account domainAccount, String fundingPlanId, String fundingInstanceId) {
        this.fundingPlanDao.copySplitRulesToFundingInstance(domainAccount,fundingPlanId,fundingInstanceId);
    }

    /**
     * Adding takes a whole S3Image, while deleteImage below takes only an image id.
     */
    @Override
    public void addImage(Account domainAccount, String fundingPlanId, S3Image image) {
        this.fundingPlanDao.addImage(domainAccount,fundingPlanId,image);
    }

    @Override
    public void deleteImage(Account domainAccount, String fundingPlanId, String imageId) {
        this.fundingPlanDao.deleteImage(domainAccount, fundingPlanId, imageId);
    }

    @Override
    public Set<Activity> getActivities(Account domainAccount, String fundingPlanId) {
        return this.fundingPlanDao.getActivities(domainAccount,fundingPlanId);
    }

    /**
     * Records a message against a plan with no Account argument.
     */
    @Override
    public void createActivity(String fundingPlanId, String message) {
        this.fundingPlanDao.createActivity(fundingPlanId,message);
    }

    /**
     * The fee depends only on the payment type and no plan id, yet it is read through the plan
     * DAO.
     */
    @Override
    public Money getFeeForPaymentType(PaymentTypeEnum paymentTypeEnum) {
        return this.fundingPlanDao.getFeeForPaymentType(paymentTypeEnum);
    }

    /**
     * Map keyed by plan, with each value the list of instances the DAO returns for that plan.
     */
    @Override
    public Map<FundingPlan, List<FundingInstance>> getUpcomingFundingInstances(Account domainAccount) {
        return this.fundingPlanDao.getUpcomingFundingInstances(domainAccount);
    }

    /**
     * Returns the String the DAO produces for the changed plan.
     */
    @Override
    public String changeFundingPlanFromAchPaperToAch(String fundingPlanId) {
        return this.fundingPlanDao.changeFundingPlanFromAchPaperToAch(fundingPlanId);
    }

    @Override
    public Account getManager(String fundingPlanId) {
        return this.fundingPlanDao.getManager(fundingPlanId);
    }

    @Override
    public Money getPaymentSoFarForSplitRule(String fundingPlanId, String splitRuleId) {
        return this.fundingPlanDao.getPaymentSoFarForSplitRule(fundingPlanId, splitRuleId);
    }

    @Override
    public Optional<FundingPlan> readFundingPlan(String fundingPlanId) {
        return this.fundingPlanDao.read(fundingPlanId);
    }

    /**
     * Takes a dotcomId string rather than an Account, and no plan id, only the split rule id.
     */
    @Override
    public void addSplitRuleInstrument(String dotcomId, String splitRuleId, Instrument instrument) {
        this.fundingPlanDao.addSplitRuleInstrument(dotcomId,splitRuleId,instrument);
    }
}
