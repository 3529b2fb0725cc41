/*
 * Stores and reads funding instances, which the code calls invoices, for funding plans through
 * Hibernate, and converts between domain objects and database objects with one Orika mapper. Each
 * public method except attemptToCloseFundingInstance does its work in customCode of an anonymous
 * HibernateTransactionWrapper and passes execute the class of the value it returns.
 * attemptToCloseFundingInstance instead works in a session supplied by its caller. Access is
 * checked inside the queries: the plan's manager, or an account that owns a split rule, satisfies
 * the join conditions, and a miss is reported as EntityDoesNotExistException or
 * UnauthorizedException. Split rules move from a pending set into the instance's final set once
 * every pending rule is approved, and settled payments against those rules later either mark the
 * instance FUNDED or are paid out to the plan's recipient.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountTransactionsDbObject;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.FeeDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.FundingPlanDbStatusEnum;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.SplitRuleStatusEnum;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingInstanceStatusEnum;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FundingInstanceDao {

    private static final Logger LOG =  LoggerFactory.getLogger(FundingInstanceDao.class);
    /**
     * The shared Orika mapper used for every domain-to-database conversion in this class;
     * updateFudingInstanceStatus reaches the same INSTANCE directly instead of through this field.
     */
    private MapperFacade mapper = DomainDbObjectMapper.INSTANCE;

    /**
     * Returns the instances of one plan that the caller may see: all of them if the caller manages
     * the plan, otherwise only those on which the caller owns a split rule.
     */
    public Set<FundingInstance> readAll(final Account account, final String fundingPlanId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

                // The left outer join on splitRules lets instances with no split rules still match
                // through the manager branch; an instance with several rules can come back once
                // per rule row.
                final Query query = session.createQuery("select fi from FundingPlanDbObject as fp join fp.fundingInstances as fi left outer join fi.splitRules sr where fp.id = :id and (fp.manager = :manager or sr.account = :account)");
                // The caller's account is loaded as an entity because the query compares entity
                // associations, and the same object is bound to both the manager and account
                // parameters.
                final AccountDbObject accountDbObject = (AccountDbObject)session.get(AccountDbObject.class, account.getId());

                query.setString("id", fundingPlanId);
                query.setParameter("manager", accountDbObject);
                query.setParameter("account", accountDbObject);

                // Hibernate's iterate fetches identifiers first and loads each entity only as the
                // loop reaches it.
                Iterator<FundingInstanceDbObject> iterator = query.iterate();
                // Rows repeated by the split-rule join are merged only as far as FundingInstance's
                // equals and hashCode allow.
                Set<FundingInstance> fundingInstances = new HashSet<>();
                while(iterator.hasNext()) {
                    FundingInstance fi = mapper.map(iterator.next(), FundingInstance.class);
                    fundingInstances.add(fi);

                }

                return fundingInstances;
            }
        }.execute(Set.class);
    }

    /**
     * Creates an instance under a plan only if the caller manages that plan; if no plan has that
     * id and manager, EntityDoesNotExistException is thrown, so a wrong manager looks the same as
     * a missing plan.
     */
    public FundingInstance createFundingInstance(final Account account, final String fundingPlanId, final FundingInstance fundingInstance) throws EntityDoesNotExistException {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                AccountDbObject accountDbObject = (AccountDbObject)session.get(AccountDbObject.class, account.getId());
                Query query = session.createQuery("from FundingPlanDbObject as fp where fp.id = :id and fp.manager = :manager");
                query.setString("id", fundingPlanId);
                query.setParameter("manager", accountDbObject);
                FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject)query.uniqueResult();
                if (fundingPlanDbObject == null) {
                    throw new EntityDoesNotExistException("No funding plan with id " + fundingPlanId);
                }
                return createFundingInstance(fundingInstance, session, fundingPlanDbObject);
            }
        }.execute(FundingInstance.class);
    }
    /**
     * Overload that finds the plan by id alone, with no manager condition, then applies the same
     * creation rules as the account-checked version.
     */
    public FundingInstance createFundingInstance(final String fundingPlanId, final FundingInstance fundingInstance) throws EntityDoesNotExistException {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                Query query = session.createQuery("from FundingPlanDbObject as fp where fp.id = :id");
                query.setString("id", fundingPlanId);
                FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject)query.uniqueResult();
                if (fundingPlanDbObject == null) {
                    throw new EntityDoesNotExistException("No funding plan with id " + fundingPlanId);
                }
                return createFundingInstance(fundingInstance, session, fundingPlanDbObject);
            }
        }.execute(FundingInstance.class);
    }

    /**
     * Shared by both public create methods and run inside their session. It builds the database
     * object from the caller's instance but overrides its identity, timestamp, generated flag and
     * split rules, so only the remaining mapped fields such as amount and due date come from the
     * input.
     */
    private FundingInstance createFundingInstance(final FundingInstance fundingInstance, final Session session, final FundingPlanDbObject fundingPlanDbObject) {
        FundingInstanceDbObject fundingInstanceDbObject = mapper.map(fundingInstance, FundingInstanceDbObject.class);
        // Clearing the id makes session.save insert a new row, whatever id the caller sent.
        fundingInstanceDbObject.setId(null);
        // The creation time is stored as epoch milliseconds in UTC.
        fundingInstanceDbObject.setCreationTimestamp(DateTimeUtil.nowUtc().getMillis());
        fundingInstanceDbObject.setAutoGenerated(true);
        // Split rules sent by the caller are dropped; an instance only ever starts with copies of
        // the plan's rules, or with none when it is ON_HOLD.
        fundingInstanceDbObject.getSplitRules().clear();
        // While the funding plan is DRAFT or PENDING a new (bill) invoice is ON_HOLD.
        // For an ACTIVE funding plan it becomes ACTIVE and gets copies of the plan's split rules.
        // In any other state no invoice can be created.
        if ((fundingPlanDbObject.getStatus() == FundingPlanDbStatusEnum.DRAFT) || (fundingPlanDbObject.getStatus() == FundingPlanDbStatusEnum.PENDING)) {
            fundingInstanceDbObject.setStatus(FundingInstanceStatusDbEnum.ON_HOLD);
        } else if (fundingPlanDbObject.getStatus() == FundingPlanDbStatusEnum.ACTIVE) {
            fundingInstanceDbObject.setStatus(FundingInstanceStatusDbEnum.ACTIVE);
            for (SplitRuleDbObject splitRule : fundingPlanDbObject.getSplitRules()) {
                // Each plan rule is added through copy() rather than as the plan's own object, so
                // later changes to the instance's rules go to separate rows.
                fundingInstanceDbObject.getSplitRules().add(splitRule.copy());
            }
        } else {
            String msg = "Cannot create an invoice when funding plan is in the state " + fundingPlanDbObject.getStatus();
            LOG.error(msg);
            // Nothing has been saved at this point, so a plan in any other state leaves both the
            // plan and its instances unchanged.
            throw new UnauthorizedException(msg);
        }
        // save returns the generated identifier, which is a String for this entity.
        String id = (String) session.save(fundingInstanceDbObject);
        // The new instance is also added to the plan's fundingInstances collection, which is the
        // association the plan-based queries in this class join through.
        fundingPlanDbObject.getFundingInstances().add(fundingInstanceDbObject);
        session.update(fundingPlanDbObject);

        // The instance is read again by its new id, so the returned domain object includes the
        // generated id and creation timestamp.
        fundingInstanceDbObject = (FundingInstanceDbObject)session.get(FundingInstanceDbObject.class, id);
        FundingInstance latestInstance = mapper.map(fundingInstanceDbObject, FundingInstance.class);
        return latestInstance;
    }

    /**
     * Returns one instance only when it belongs to the given plan and the caller either manages
     * the plan or owns a split rule on it. Missing and forbidden cases both raise
     * EntityDoesNotExistException.
     */
    public FundingInstance getBillInvoice(final Account account, final String fundingPlanId, final String invoiceId) throws EntityDoesNotExistException {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                Query query = session.createQuery("select fi from FundingPlanDbObject as fp left outer join fp.fundingInstances as fi left outer join fi.splitRules sr where fi.id = :fiId and fp.id = :id and (fp.manager = :manager or sr.account = :account)");
                AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
                query.setString("id", fundingPlanId);
                query.setParameter("fiId", invoiceId);
                query.setParameter("manager", accountDbObject);
                query.setParameter("account", accountDbObject);

                // uniqueResult tolerates the same entity repeated across several split-rule rows,
                // but it throws if two different instances match.
                FundingInstanceDbObject fiDb = (FundingInstanceDbObject)query.uniqueResult();
                if (fiDb == null) {
                    throw new EntityDoesNotExistException("No funding instance with id " + invoiceId);
                }
                return mapper.map(fiDb, FundingInstance.class);
            }
        }.execute(FundingInstance.class);
    }
    
    /**
     * Lets only the plan's manager change the amount due, due date or status of an instance. A
     * null argument leaves that field as it is, so passing all three as null only re-saves the
     * row.
     */
    public void updateFundingInstance(final Account account, final String fundingPlanId, final String invoiceId, 
                                      final Money money, final DateTime dueDate, final FundingInstanceStatusEnum status) throws EntityDoesNotExistException {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // Unlike getBillInvoice, there is no split-rule owner branch here, so owning a
                // split rule does not allow editing.
                Query query = session.createQuery("select fi from FundingPlanDbObject as fp left outer join fp.fundingInstances as fi left outer join fi.splitRules sr where fi.id = :fiId and fp.id = :id and (fp.manager = :manager)");
                AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
                query.setString("id", fundingPlanId);
                query.setParameter("fiId", invoiceId);
                query.setParameter("manager", accountDbObject);

                FundingInstanceDbObject fiDb = (FundingInstanceDbObject)query.uniqueResult();
                if (fiDb == null) {
                    LOG.error("Either invoice [{}] doesn't exist or User [{}] is not manager of funding plan and cannot edit it", invoiceId, account.getId());
                    // A missing instance and a non-manager caller are reported the same way, as
                    // UnauthorizedException; the log line records the invoice id and the account
                    // id.
                    throw new UnauthorizedException("Not authorized to change invoice " + invoiceId);
                }
                
                if (money != null) {
                    MoneyDbObject moneyDbObject = mapper.map(money, MoneyDbObject.class);
                    fiDb.setAmountDue(moneyDbObject);
                }
                
                if (dueDate != null) {
                    // The due date is stored as epoch milliseconds taken from the Joda DateTime.
                    fiDb.setDueDate(dueDate.getMillis());
                }
                
                if (status != null) {
                    fiDb.setStatus(mapper.map(status, FundingInstanceStatusDbEnum.class));
                }

                session.update(fiDb);
                
                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Sets an instance's status with no account check, and only when the instance reports itself
     * editable; otherwise the call does nothing and signals nothing.
     */
    public void updateFudingInstanceStatus(final String fundingInstanceId, final FundingInstanceStatusEnum status) {
        // The status is mapped before the wrapper runs, so the anonymous class only captures the
        // final database enum.
        final FundingInstanceStatusDbEnum dbStatusEnum = DomainDbObjectMapper.INSTANCE.map(status, FundingInstanceStatusDbEnum.class);
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                FundingInstanceDbObject dbFi = (FundingInstanceDbObject)session.get(FundingInstanceDbObject.class, fundingInstanceId);
                if (dbFi.isEditable()) {
                    dbFi.setStatus(dbStatusEnum);
                    session.save(dbFi);
                }
                return null;
            }
        }.execute(Void.class);

    }

    /**
     * Returns every split rule on an instance, including those owned by other accounts, as long as
     * the caller owns at least one of them. Otherwise EntityDoesNotExistException is thrown.
     */
    public Set<SplitRule> getFundingInstanceSplitRules(final Account account, final String fundingInstanceId) throws EntityDoesNotExistException {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

                Set<SplitRule> splitRules = new HashSet<>();
                Query query = session.createQuery("select fi from FundingInstanceDbObject as fi left outer join fi.splitRules as sr where sr.account = :account and fi.id = :id");
                AccountDbObject accountDbObject = (AccountDbObject)session.get(AccountDbObject.class, account.getId());

                query.setParameter("account", accountDbObject);
                query.setParameter("id", fundingInstanceId);

                FundingInstanceDbObject fiDb = (FundingInstanceDbObject)query.uniqueResult();
                if (fiDb == null) {
                    throw new EntityDoesNotExistException("No funding instance with id " + fundingInstanceId);
                }
                // mapAsCollection fills the local HashSet with converted rules, and that set is
                // the result.
                mapper.mapAsCollection(fiDb.getSplitRules(), splitRules, SplitRule.class);

                return splitRules;
            }
        }.execute(Set.class);
    }

    /**
     * Only the manager of the instance's plan may propose new split rules. Each proposed rule
     * owned by the manager is approved at once, and each rule owned by any other account waits as
     * PENDING.
     */
    public void createPendingFundingInstanceSplitRules(final Account account, final String fundingInstanceId, final Set<SplitRule> splitRules) throws EntityDoesNotExistException {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                Query query = session.createQuery("select fi from FundingPlanDbObject as fp left outer join fp.fundingInstances fi where fp.manager = :account and fi.id = :id");
                AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
                query.setParameter("account", accountDbObject);
                query.setParameter("id", fundingInstanceId);
                FundingInstanceDbObject fiDb = (FundingInstanceDbObject)query.uniqueResult();
                if (fiDb == null) {
                    throw new EntityDoesNotExistException("No funding instance with id " + fundingInstanceId);
                }
                // The domain rules are mapped into new database objects; the existing pending or
                // final rule sets are replaced, not merged.
                Set<SplitRuleDbObject> dbSplitRules = new HashSet<>();
                mapper.mapAsCollection(splitRules, dbSplitRules, SplitRuleDbObject.class);
                for (SplitRuleDbObject splitRule : dbSplitRules) {
                    if (splitRule.getAccount().equals(accountDbObject)) {
                        splitRule.setStatus(SplitRuleStatusEnum.APPROVED);
                    } else {
                        splitRule.setStatus(SplitRuleStatusEnum.PENDING);
                    }
                }
                // if there is only one split rule, and it has been approved, then put it in the final split rules
                if ((dbSplitRules.size() == 1) && dbSplitRules.iterator().next().getStatus() == SplitRuleStatusEnum.APPROVED) {
                    fiDb.getSplitRules().clear();
                    fiDb.getSplitRules().addAll(dbSplitRules);
                } else {
                    fiDb.getPendingSplitRules().clear();
                    fiDb.getPendingSplitRules().addAll(dbSplitRules);
                }
                session.update(fiDb);

                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Called by an account that owns a pending rule. It finds the instance through that rule id,
     * approves every pending rule the caller owns on that instance, and promotes the pending set
     * once all its rules are approved.
     */
    public void acceptFundingInstanceSplitRule(final Account account, final String splitRuleId) throws EntityDoesNotExistException {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                Query query = session.createQuery("select fi from FundingInstanceDbObject fi left outer join fi.pendingSplitRules psr where psr.account = :account and psr.id = :id");
                AccountDbObject accountDbObject = (AccountDbObject)session.get(AccountDbObject.class, account.getId());
                query.setParameter("account", accountDbObject);
                query.setParameter("id", splitRuleId);
                FundingInstanceDbObject fiDb = (FundingInstanceDbObject)query.uniqueResult();
                if (fiDb == null) {
                    throw new EntityDoesNotExistException("No split rule with id " + splitRuleId);
                }
                int approvedNum = 0;
                for (SplitRuleDbObject splitRule : fiDb.getPendingSplitRules()) {
                    // Approval goes by account, not by the splitRuleId argument, so a caller
                    // owning two pending rules on the instance approves both with one call.
                    if (splitRule.getAccount().equals(accountDbObject)) {
                        splitRule.setStatus(SplitRuleStatusEnum.APPROVED);
                    }
                    if (splitRule.getStatus() == SplitRuleStatusEnum.APPROVED) {
                        approvedNum++;
                    }
                }
                // Example: with three pending rules, two already approved, the caller's approval
                // makes approvedNum 3, which equals the size, so the pending rules replace the
                // final set and pending is emptied. A declined rule keeps the count short, so the
                // move never happens. The approvedNum > 0 test stops an empty pending set from
                // being promoted.
                if (approvedNum > 0 && approvedNum == fiDb.getPendingSplitRules().size()) {
                    fiDb.getSplitRules().clear();
                    fiDb.getSplitRules().addAll(fiDb.getPendingSplitRules());
                    fiDb.getPendingSplitRules().clear();
                }
                return null;
            }

        }.execute(Void.class);
    }

    /**
     * Marks one split rule DECLINED when it is owned by the caller, looking the rule up directly
     * by id and account through a Criteria alias. Neither the pending set nor the final set of any
     * instance is changed here.
     */
    public void declineFundingInstanceSplitRule(final Account account, final String splitRuleId) throws EntityDoesNotExistException {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                SplitRuleDbObject spDb = (SplitRuleDbObject)session.createCriteria(SplitRuleDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", account.getId()))
                        .add(Restrictions.idEq(splitRuleId))
                        .uniqueResult();
                if (spDb == null) {
                    throw new EntityDoesNotExistException("No split rule with id " + splitRuleId);
                }
                spDb.setStatus(SplitRuleStatusEnum.DECLINED);

                return null;
            }
        }.execute(Void.class);

    }

    // The payment goes to the recipient of the funding plan, not to the account that owns the split rule.
    private void payoutSplitRule(Session session, String splitRuleId, AccountDbObject recipient) {
        // first figure out how much full payment should be paid to the recipient of the funding plan
        List<PaymentDbObject> allPayments = (List<PaymentDbObject>)session.createCriteria(PaymentDbObject.class).add(Restrictions.or(
                Restrictions.eq("sourceSplitRule.id", splitRuleId),
                Restrictions.eq("payToSplitRule.id", splitRuleId))).list();

        // Payments with this rule as their source count as already paid out to the recipient.
        // Settled payments with this rule as their target count as paid toward the bill. Only the
        // difference is paid out. For example, 500 micros paid to the bill with 300 already paid
        // out gives a new payment of 200.
        if (allPayments != null && allPayments.size() > 0) {

            // Amounts are added as raw micros, with no check of each payment's currency.
            Long totalPaidToRecipient = 0L;
            Long totalPaidToBill = 0L;
            for (PaymentDbObject curPayment : allPayments) {
                // Because of the else-if, a payment that has a source rule counts only as paid to
                // the recipient, even if it also names a target rule.
                if (curPayment.getSourceSplitRule() != null && !Strings.isNullOrEmpty(curPayment.getSourceSplitRule().getId())) {
                     totalPaidToRecipient += curPayment.getAmount().getAmountAsMicros();
                } else if (curPayment.getPayToSplitRule() != null && !Strings.isNullOrEmpty(curPayment.getPayToSplitRule().getId())
                        && PaymentDbObject.Status.SETTLED.equals(curPayment.getStatus())) {
                    totalPaidToBill += curPayment.getAmount().getAmountAsMicros();
                }
            }
            // When the recipient has already received as much as the bill has collected, or more,
            // no payment is made.
            if (totalPaidToRecipient < totalPaidToBill) {
                // find out how much is remaining to put fullypaid amount to recepient
                SplitRuleDbObject splitRule = (SplitRuleDbObject)session.load(SplitRuleDbObject.class, splitRuleId);
                MoneyDbObject amount = new MoneyDbObject();
                amount.setAmountAsMicros(totalPaidToBill - totalPaidToRecipient);
                // The payout is always created in USD, whatever currency the collected payments
                // used.
                amount.setCurrency(CurrencyDbEnum.USD);

                final PaymentDbObject paymentToRecipient = new PaymentDbObject();
                paymentToRecipient.setCreateProperties();
                paymentToRecipient.setOwningAccount(recipient);
                paymentToRecipient.setPayToDotComAccount(recipient);
                // Setting the source rule makes this payment count toward totalPaidToRecipient on
                // the next call, so repeated calls pay only the new difference.
                paymentToRecipient.setSourceSplitRule(splitRule);
                paymentToRecipient.setStatus(PaymentDbObject.Status.SETTLED);
                paymentToRecipient.setAmount(amount);
                session.save(paymentToRecipient);
                // The payment is saved before its account transaction is built from it, and the
                // recipient's balance is adjusted by that transaction and then updated.
                AccountTransactionsDbObject acctTxn = paymentToRecipient.createAccountTransaction(recipient);
                session.save(acctTxn);
                AccountBalanceDbObject balance = recipient.getBalance();
                balance.adjustByAccountTransaction(acctTxn);
                session.update(balance);
           }
        }
    }

    // Tries to identify funding instances that have been paid.
    public void attemptToCloseFundingInstance(String splitRuleId, Session session) {
        // first figure out what funding instance this split rule relates to
        FundingInstanceDbObject fi = (FundingInstanceDbObject)session.createCriteria(FundingInstanceDbObject.class).createAlias("splitRules", "sr").add(Restrictions.eq("sr.id", splitRuleId)).uniqueResult();
        // A split-rule id that belongs to no instance's final split rules leaves everything
        // unchanged.
        if (fi != null) {
            // if the funding plan has a recipient, pay out the accumulated balance to it;
            // otherwise mark the funding instance FUNDED once its split rules have been paid in full
            FundingPlanDbObject fundingPlan = (FundingPlanDbObject)session.createCriteria(FundingPlanDbObject.class).createAlias("fundingInstances", "fi").add(Restrictions.eq("fi.id", fi.getId())).uniqueResult();
            // With a recipient set, money is paid out as it arrives and the instance's status is
            // not changed by this method.
            if (fundingPlan.getRecipient() != null) {
                payoutSplitRule(session, splitRuleId, fundingPlan.getRecipient());
            } else {
                if (fi.getSplitRules() != null) {
                    Set<String> allSplitRules = new HashSet<>();
                    for (SplitRuleDbObject splitRule : fi.getSplitRules()) {
                        allSplitRules.add(splitRule.getId());
                    }
                    // add up all the money that was paid to the split rules
                    List<PaymentDbObject> allPayments = (List<PaymentDbObject>)session.createCriteria(PaymentDbObject.class).createAlias("payToSplitRule", "sr").add(Restrictions.in("sr.id", allSplitRules)).add(Restrictions.eq("status", PaymentDbObject.Status.SETTLED)).list();
                    if (allPayments != null && allPayments.size() > 0) {
                        Long totalAmountOfPayments = 0L;
                        for (PaymentDbObject payment : allPayments) {
                            totalAmountOfPayments += payment.getAmount().getAmountAsMicros();
                        }
                        // amountDue is a new MoneyDbObject built from the instance's values, so
                        // applying the fee to it works on this new object, not on the instance's
                        // stored amount.
                        MoneyDbObject amountDue = new MoneyDbObject(fi.getAmountDue().getAmountAsMicros(), fi.getAmountDue().getCurrency());
                        // The fee is looked up by the plan's payment type; when no fee row
                        // matches, the bare amount due is the target.
                        FeeDbObject fee = (FeeDbObject)session.createCriteria(FeeDbObject.class).add(Restrictions.eq("paymentType", fundingPlan.getPaymentType())).uniqueResult();
                        if (fee != null) {
                            amountDue.plus(fee.getAmountInMicros());
                        }
                        // Example without a fee: settled payments of 600000 and 400000 micros
                        // against 1000000 micros due give 1000000 >= 1000000, so the instance
                        // becomes FUNDED; a total of 999999 leaves its status as it was.
                        if (totalAmountOfPayments >= amountDue.getAmountAsMicros()) {
                            fi.setStatus(FundingInstanceStatusDbEnum.FUNDED);
                            session.update(fi);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns plans, not instances, each once. It selects plans of the given payment type, in ACTIVE
     * status, that have at least one ACTIVE or FUNDING instance due at or before the date.
     */
    public List<FundingPlan> getFundingInstanceDueOnOrBeforeDate(final DateTime date, final PaymentTypeDbEnum paymentType) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // The alias joins each plan to its instances so the due-date and instance-status
                // conditions filter plans. Example: an instance due at exactly date.getMillis()
                // qualifies because the test is less-or-equal.
                List<FundingPlanDbObject> result = (List<FundingPlanDbObject>)session.createCriteria(FundingPlanDbObject.class).
                        setFetchMode("fundingInstances", FetchMode.SELECT).
                        createAlias("fundingInstances", "fi").
                        add(Restrictions.le("fi.dueDate", date.getMillis())).
                        add(Restrictions.eq("status", FundingPlanDbStatusEnum.ACTIVE)).
                        add(Restrictions.or(Restrictions.eq("fi.status", FundingInstanceStatusDbEnum.ACTIVE), Restrictions.eq("fi.status", FundingInstanceStatusDbEnum.FUNDING))).
                        add(Restrictions.eq("paymentType", paymentType)).
                        setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).
                        list();
                // A null list from Criteria is passed on as null, not converted to an empty list.
                if (result == null) {
                    return null;
                }
                return FundingPlan.fromDboList(result);
            }
        }.execute(List.class);
    }

}
