/*
 * Reads and writes funding plans, their split rules, funding instances, images, activities and
 * fees through Hibernate sessions, mapping between domain objects and database objects with a
 * shared Orika mapper. Nearly every public method hands a callback to a
 * HibernateTransactionWrapper, either as a lambda passed to execute or as an anonymous subclass,
 * and does all its work on the Session that callback receives. Access is mostly checked by
 * getOneFundingPlanWithAuthz, which only finds a plan the account is linked to as manager, pending
 * manager, split-rule holder or household member. Split rules are first added as pending, approved
 * or declined one by one by their owners, and then moved onto the plan, and activateFundingPlan
 * copies them onto the current funding instance. Status changes, manager hand-over and leaving a
 * fun fund are separate multi-step flows that share these helpers.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.ActivityDbObject;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.db.domain.BillerDbObject;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.FeeDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.FundingPlanDbStatusEnum;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.db.domain.RecurrenceSchedule;
import com.fenrovex.db.domain.S3ImageDbObject;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.SplitRuleStatusEnum;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Activity;
import com.fenrovex.domain.common.CurrencyEnum;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.FundingPlanStatusEnum;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Interval;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.domain.common.S3Image;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityNotFoundException;

import ma.glasnost.orika.MapperFacade;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FundingPlanDao {
    
    private static final Logger LOG = LoggerFactory.getLogger(FundingPlanDao.class);

    /**
     * Base HQL that selects each plan the bound :account may see. Left outer joins are used so a
     * plan with no split rules, pending split rules or household can still match on its manager or
     * pending manager. Distinct is needed because every join multiplies rows: a plan managed by
     * the account with three split rules yields three joined rows, and without distinct
     * uniqueResult in getOneFundingPlanWithAuthz would fail. Callers append extra conditions
     * beginning with " and ", so the string must keep ending inside the where clause.
     */
    private static final String AUTHORIZED_QUERY_STRING = "select distinct fp from "
            + FundingPlanDbObject.class.getSimpleName() + " fp "
            + "left outer join fp.splitRules sp "
            + "left outer join fp.pendingSplitRules psp "
            + "left outer join fp.household hh "
            + "left outer join hh.accounts hac "
            + "where (fp.manager = :account or "
            + "fp.pendingManager = :account or "
            + "sp.account = :account or "
            + "psp.account = :account or "
            + "hac = :account)";

    /**
     * HQL for a funding instance whose due date is after :currentTime and whose status is :status,
     * joined to the plan that holds it through fpfi.id = fi.id. The account matches when it
     * manages that plan or holds one of the instance's own split rules, unlike
     * AUTHORIZED_QUERY_STRING, which looks at plan-level rules and households. Results come back
     * newest due date first.
     */
    private static final String AUTHORIZED_UPCOMING_BILLS_QUERY_STRING = "select fi from "
            + FundingInstanceDbObject.class.getSimpleName() + " fi, "
            + FundingPlanDbObject.class.getSimpleName() + " fp "
            + "inner join fp.fundingInstances fpfi "
            + "left outer join fi.splitRules sp "
            + "where fpfi.id = fi.id and (fp.manager = :account or "
            + "sp.account = :account) and "
            + "(fi.dueDate > :currentTime and fi.status = :status) "
            + "group by fp "
            + "order by fi.dueDate desc";

    /**
     * Shared mapper used for every conversion between domain types and database objects in this
     * class, including enums and collections.
     */
    private MapperFacade mapper;
    /**
     * Used only by removeFunFundMember, to warn the manager when a member's split rules are
     * dropped.
     */
    private NotificationService notifService;
    /**
     * Used only inside activateFundingPlan, to settle payments on instance split rules that change
     * or disappear.
     */
    private PaymentDao paymentDao;

    /**
     * The mapper is not injected but taken from the shared DomainDbObjectMapper instance, so only
     * the notification service and payment DAO come from Guice.
     */
    @Inject
    public FundingPlanDao(NotificationService notificationService,
                          PaymentDao paymentDao) {
        this.mapper = DomainDbObjectMapper.INSTANCE;
        notifService = notificationService;
        this.paymentDao = paymentDao;
    }

    /**
     * Saves a new draft plan with one ON_HOLD funding instance and returns the generated plan id.
     * For a fun fund it first rejects the call when the account is already linked to any
     * non-deleted fun fund.
     */
    public String create(final Account account, final FundingPlan fundingPlan)
            throws UnauthorizedException, EntityDoesNotExistException {
        LOG.debug("Creating single funding plan for account %s", account.getId());

        // Both checks run before any session work, so a missing name or a status other than DRAFT
        // fails with IllegalArgumentException and nothing is written.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(fundingPlan.getName()),
                      "Funding plan name is required");
        Preconditions.checkArgument(fundingPlan.getStatus() == FundingPlanStatusEnum.DRAFT);

        return execute(String.class, session -> {
            LOG.debug("Attempting to find account from id %s", account.getId());
            // Session.get returns null for an unknown id; the account is only needed here to bind
            // the fun-fund query.
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            LOG.debug("Mapping funding plan to funding plan database object");
            FundingPlanDbObject fundingPlanDbObject = mapper.map(
                    fundingPlan, FundingPlanDbObject.class);

            // A null isFunFund flag is treated as an ordinary plan and skips the one-fun-fund
            // check.
            if (fundingPlanDbObject.getIsFunFund() != null &&
                    fundingPlanDbObject.getIsFunFund()) {
                LOG.debug("Funding plan is a fun fund");
                // Same query as accountIsAlreadyPartOfFunFund: any non-deleted fun fund the
                // account is linked to in any role counts, so even being a pending manager or
                // household member blocks creating a new one.
                Query query = session.createQuery(
                        AUTHORIZED_QUERY_STRING + " and fp.status != :deletedStatus and fp.isFunFund = :ff")
                        .setParameter("account", accountDbObject)
                        .setParameter("ff", true)
                        .setParameter("deletedStatus", FundingPlanDbStatusEnum.DELETED);
                if (query.list().size() > 0) {
                    LOG.info("User already has a funding plan and cannot create another one");
                    throw new UnauthorizedException("You can be part of only one fun fund at a time");
                }
            }

            // Discard any client-supplied id so a new one is generated
            fundingPlanDbObject.setId(null);
            fundingPlanDbObject.setCreateProperties();

            // Create initial funding instance for funding plan
            LOG.debug("Creating initial funding instance for funding plan...");
            // Each new plan starts with exactly one funding instance, which later becomes the
            // current invoice found by getCurrentInvoiceQuery.
            FundingInstanceDbObject fundingInstance = new FundingInstanceDbObject();
            // The instance owes the plan amount when one is set; otherwise it owes zero micros in
            // USD, so amountDue is never null.
            if (fundingPlanDbObject.getAmount() != null) {
                fundingInstance.setAmountDue(fundingPlanDbObject.getAmount());
            } else {
                MoneyDbObject money = new MoneyDbObject();
                money.setAmountAsMicros(0L);
                money.setCurrency(CurrencyDbEnum.USD);
                fundingInstance.setAmountDue(money);
            }
            // ON_HOLD is one of the statuses activateCurrentInvoice switches to ACTIVE when the
            // plan is activated.
            fundingInstance.setStatus(FundingInstanceStatusDbEnum.ON_HOLD);
            // The first instance falls due on the plan's starting timestamp, which may itself be
            // null if the client did not send one.
            fundingInstance.setDueDate(fundingPlanDbObject.getStartingTimestamp());
            fundingInstance.setCreationTimestamp(DateTimeUtil.nowUtc().getMillis());
            // The instance is only added to the plan's collection and is not saved on its own
            // here; it is written together with the plan by the save below.
            fundingPlanDbObject.getFundingInstances().add(fundingInstance);

            // Session.save returns the generated identifier, which this class treats as a String
            // id.
            String fundingPlanId = (String) session.save(fundingPlanDbObject);

            LOG.debug("Done creating funding plan %s and initial funding instance",
                      fundingPlanId);

            return fundingPlanId;
        });
    }

    /**
     * Returns the plan only when the account is linked to it through the authorized query; an
     * unknown id and a plan the account may not see both come back as absent, with no way to tell
     * them apart.
     */
    public Optional<FundingPlan> read(final Account account,
                                      final String id) throws UnauthorizedException,
                                                              EntityDoesNotExistException {
        LOG.debug("Reading single funding plan %s", id);

        Preconditions.checkNotNull(!Strings.isNullOrEmpty(id), "No funding plan id provided");
        Preconditions.checkNotNull(account, "No account provided");

        final FundingPlan fundingPlan = execute(FundingPlan.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());
            
            // Null here means no match under the authorization rules; the mapped result then
            // drives Optional.fromNullable below.
            FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(id, session, accountDbObject);

            final FundingPlan mappedFundingPlan = mapper.map(
                    fundingPlanDbObject, FundingPlan.class);

            return mappedFundingPlan;
        });

        return Optional.fromNullable(fundingPlan);
    }

    /**
     * Looks a plan up by id with no account check, so it can return plans any caller is not linked
     * to.
     */
    public Optional<FundingPlan> read(String id) {
        LOG.debug("Reading single funding plan %s", id);

        Preconditions.checkNotNull(!Strings.isNullOrEmpty(id), "No funding plan id provided");

        final FundingPlan fundingPlan = execute(FundingPlan.class, session -> {
            FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) session.get(FundingPlanDbObject.class, id);
            final FundingPlan mappedFundingPlan = mapper.map(
                    fundingPlanDbObject, FundingPlan.class);
            return mappedFundingPlan;
        });

        return Optional.fromNullable(fundingPlan);
    }

    /**
     * Lists every non-deleted plan the account is linked to, except that draft plans are returned
     * only to their manager.
     */
    public Set<FundingPlan> readAll(Account account) throws UnauthorizedException,
                                                            EntityDoesNotExistException {
        LOG.debug("Reading all funding plans");

        Preconditions.checkNotNull(account, "Account was not provided");

        Set<FundingPlan> fundingPlans = execute(Set.class, session -> {
            LOG.debug("Attempting to find account in database based on id %s",
                      account.getId());
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            LOG.debug("Obtaining all authorized funding plans for user %s",
                      account.getId());
            // Uses the variant of the authorized query that excludes DELETED plans.
            Query query = getAuthorizedAccessQuery(session, accountDbObject);
            // Query.iterate loads the matching entities one at a time as the loop advances, all
            // within the same session callback.
            Iterator<FundingPlanDbObject> iterator = query.iterate();
            Set<FundingPlan> returnSet = new HashSet<>();
            while (iterator.hasNext()) {
                FundingPlanDbObject next = iterator.next();
                LOG.debug("Mapping funding plan database object %s to common funding plan",
                          next.getId());
                FundingPlan fundingPlan = mapper.map(next, FundingPlan.class);
                // Example: a split-rule holder sees an ACTIVE plan but not a DRAFT one, while the
                // manager sees both; the manager comparison uses the mapped plan's manager id.
                if (fundingPlan.getManager().getId().equals(account.getId())
                        || fundingPlan.getStatus() != FundingPlanStatusEnum.DRAFT) {
                    returnSet.add(fundingPlan);
                }
            }
            return returnSet;
        });

        return fundingPlans;
    }

    /**
     * Returns the plan's active split rules, not the pending ones; an absent plan, for either
     * reason read gives, yields an empty set instead of an exception.
     */
    public Set<SplitRule> readSplitRules(Account account,
                                         String fundingPlanId) throws UnauthorizedException,
                                                                      EntityDoesNotExistException {
        LOG.debug("Reading funding plan");
        Optional<FundingPlan> fundingPlan = read(account, fundingPlanId);
        if (fundingPlan.isPresent()) {
            LOG.debug("Returning funding plan's split rules");
            return fundingPlan.get().getSplitRules();
        } else {
            LOG.debug("No funding plan exists, or permissions hide the funding plan, for id %s",
                      fundingPlanId);
            return new HashSet<>();
        }
    }

    /**
     * Replaces the whole pending set of a plan with the given rules, all marked PENDING; only the
     * plan's manager may do this.
     */
    public void createPendingSplitRules(Account account, String fundingPlanId,
                                        Set<SplitRule> splitRules)
            throws UnauthorizedException, EntityDoesNotExistException {
        LOG.debug("Creating pending split rules on funding plan %s", fundingPlanId);

        Preconditions.checkNotNull(account, "No Account provided");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(fundingPlanId),
                      "Invalid funding plan id");
        Preconditions.checkNotNull(splitRules, "Null split rules provided");

        execute(Void.class, session -> {
            LOG.debug("Attempting to get account %s", account.getId());
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject originalFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            // A plan the account cannot see makes getOneFundingPlanWithAuthz return null, and this
            // call then fails before the manager check can reject it.
            if (!originalFundingPlan.getManager().equals(accountDbObject)) {
                LOG.info("Non manager %s attempted to add a pending split rule to funding plan %s",
                         account.getId(), fundingPlanId);
                throw new UnauthorizedException("Not authorized to edit the split rules");
            }

            Set<SplitRuleDbObject> splitRuleDbObjects = new HashSet<>();
            LOG.debug("Mapping split rules from common to dbobjects");
            mapper.mapAsCollection(splitRules, splitRuleDbObjects, SplitRuleDbObject.class);

            // Whatever status the client sent is overwritten, so every rule must be approved again
            // by its owner through the accept flow.
            for (SplitRuleDbObject splitRule : splitRuleDbObjects) {
                splitRule.setStatus(SplitRuleStatusEnum.PENDING);
            }

            // Clearing and refilling the existing collection keeps the same collection instance on
            // the plan; an empty input leaves the plan with no pending rules.
            originalFundingPlan.getPendingSplitRules().clear();
            originalFundingPlan.getPendingSplitRules().addAll(splitRuleDbObjects);

            LOG.debug("Updating funding plan %s with new split rules", originalFundingPlan.getId());
            session.saveOrUpdate(originalFundingPlan);
            
            return null;
        });
    }

    /**
     * True when the account is linked in any role to at least one non-deleted fun fund, using the
     * same joins as the authorized query. Used to stop an invitee from joining a second fun fund.
     */
    private boolean accountIsAlreadyPartOfFunFund(Session session, AccountDbObject account) {
        LOG.debug("Checking if account %s already has a fun fund", account.getId());
        Query query = session.createQuery(
                AUTHORIZED_QUERY_STRING + " and fp.status != :deletedStatus and fp.isFunFund = :ff")
                .setParameter("account", account)
                .setParameter("ff", true)
                .setParameter("deletedStatus", FundingPlanDbStatusEnum.DELETED);
        boolean hasFunFund = query.list().size() > 0;
        LOG.debug("Account %s hasFunFund=%b", account.getId(), hasFunFund);
        return hasFunFund;
    }

    /**
     * Edits selected fields of a plan the account manages. A null argument leaves its field
     * unchanged; the two Optional arguments also distinguish clearing a field from leaving it
     * alone.
     */
    public void updateFundingPlan(Account account,
                                  String billId,
                                  Boolean amountVaries,
                                  Money baseAmount,
                                  String displayName,
                                  Optional<DateTime> endingTimestamp,
                                  Optional<String> imageUrl,
                                  List<Interval> intervals,
                                  FundingPlanStatusEnum status) throws UnauthorizedException,
                                                                       EntityDoesNotExistException {
        LOG.debug("Updating funding plan %s", billId);

        execute(Void.class, session -> {
            LOG.debug("Attempting to find account %s", account.getId());
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            // Unlike the other edit paths this lookup matches only the manager, so split-rule
            // holders and household members get EntityDoesNotExistException rather than
            // UnauthorizedException.
            FundingPlanDbObject original = (FundingPlanDbObject) session.createQuery(
                    "from " + FundingPlanDbObject.class.getSimpleName() + " where manager = :manager and id = :id")
                    .setParameter("manager", accountDbObject)
                    .setParameter("id", billId)
                    .uniqueResult();

            if (original == null) {
                LOG.debug("Funding plan not found for user %s and id %s",
                          account.getId(), billId);
                throw new EntityDoesNotExistException("Funding plan with id "
                        + billId + " does not exist");
            }

            if (amountVaries != null) {
                LOG.debug("Editing amountVaries on bill %s to %s", billId,
                          amountVaries);
                original.setAmountVaries(amountVaries);
            }
            if (baseAmount != null) {
                LOG.debug("Editing baseAmount on bill %s to %s", billId,
                          baseAmount);
                MoneyDbObject newAmount = mapper.map(baseAmount, MoneyDbObject.class);
                original.setAmount(newAmount);
            }
            // The new name is written to the plan and, when one is attached, to its biller as
            // well.
            if (displayName != null) {
                LOG.debug("Editing displayName on bill %s to %s", billId,
                          displayName);
                // Plans paid to a recipient account have no biller to rename
                if (original.getBill() != null) {
                    original.getBill().setName(displayName);
                }
                original.setName(displayName);
            }
            // Three cases: null keeps the stored value, Optional.absent() clears it, and a present
            // value stores its epoch milliseconds, for example a DateTime at 1,000 ms stores 1000.
            if (endingTimestamp != null) {
                if (endingTimestamp.isPresent()) {
                    LOG.debug("Editing endingTimestamp on bill %s to %s",
                              billId, endingTimestamp.get().getMillis());
                    original.setEndingTimestamp(endingTimestamp.get().getMillis());
                } else {
                    LOG.debug("Editing endingTimestamp on bill %s to %s on purpose",
                              billId, "null");
                    original.setEndingTimestamp(null);
                }
            }
            // Same three-way rule as endingTimestamp: null leaves the URL, absent sets it to null,
            // present replaces it.
            if (imageUrl != null) {
                if (imageUrl.isPresent()) {
                    LOG.debug("Editing imageUrl on bill %s to %s", billId,
                              imageUrl.get());
                    original.setImageUrl(imageUrl.get());
                } else {
                    LOG.debug("Editing imageUrl on bill %s to %s, on purpose",
                              billId, "null");
                    original.setImageUrl(null);
                }
            }
            // The mapped schedules replace the old ones inside the existing collection; an empty
            // list clears all intervals.
            if (intervals != null) {
                LOG.debug("Editing instanceIntervals on bill %s to %s", billId,
                          intervals.toString());
                Set<RecurrenceSchedule> instanceIntervals = new HashSet<>();
                mapper.mapAsCollection(intervals,
                                       instanceIntervals,
                                       RecurrenceSchedule.class);

                original.getInstanceIntervals().clear();
                original.getInstanceIntervals().addAll(instanceIntervals);
            }
            if (status != null) {
                LOG.debug("Editing status on bill %s to %s", billId,
                          status.toString());
                // The status is mapped and stored directly, with none of the transition rules or
                // funding-instance changes made by the other updateFundingPlan overload.
                FundingPlanDbStatusEnum newStatus = mapper.map(status,
                        FundingPlanDbStatusEnum.class);

                original.setStatus(newStatus);
            }

            LOG.debug("Updating funding plan %s", original.getId());
            session.update(original);
            
            return null;
        });
    }

    /**
     * Marks one pending split rule as DECLINED on behalf of its owner. The rule stays in the
     * pending set, so the plan still cannot be activated until a manager replaces or deletes it.
     */
    public void declineSplitRule(Account account,
                                 String fundingPlanId,
                                 String splitRuleId) throws EntityDoesNotExistException,
                                                            UnauthorizedException {
        LOG.debug("Attempting to decline split rule %s by account %s",
                  splitRuleId, account.getId());

        execute(Void.class, session -> {
            LOG.debug("Attempting to get account %s from database",
                      account.getId());
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject original = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            if (original == null) {
                LOG.debug("Funding plan not found for user %s and id %s",
                          account.getId(), fundingPlanId);
                throw new EntityDoesNotExistException("No funding plan with that Id");
            }

            boolean found = false;
            LOG.debug("Iterating through split rules on funding plan %s and declining %s",
                      fundingPlanId, splitRuleId);
            // Only pending rules are searched; an id that matches an active rule is reported as
            // not found.
            for (SplitRuleDbObject splitRule :
                 original.getPendingSplitRules()) {
                if (splitRule.getId().equals(splitRuleId)) {
                    // only the split rule owner can accept/decline it
                    if (splitRule.getAccount().getId().equals(accountDbObject.getId())) {
                        found = true;
                        splitRule.setStatus(SplitRuleStatusEnum.DECLINED);
                        session.update(splitRule);
                        LOG.info("Account %s declined split rule %s",
                                 account.getId(), splitRuleId);
                        break;
                    } else {
                        LOG.warn("Account %s is not authorized to decline split rule %s",
                                 account.getId(), splitRuleId);
                        throw new UnauthorizedException(
                                "Unauthorized access");
                    }
                }
            }

            // Reached when no pending rule has the given id, whether or not the plan has other
            // pending rules.
            if (!found) {
                LOG.warn("No split rule found for id %s", splitRuleId);
                throw new EntityDoesNotExistException("No split rule with that id");
            }
            
            return null;
        });
    }

    /**
     * Builds, without running, the callback that approves one pending split rule and activates the
     * plan once every pending rule is approved. Returning a wrapper lets acceptSplitRule run it
     * through execute while updateFundingPlan calls customCode with its own session, so the
     * approval joins that caller's work. The callback returns true only when the plan was
     * activated.
     */
    public HibernateTransactionWrapper getAcceptSplitRuleCode(final Account account,
                                                              final String fundingPlanId,
                                                              final String splitRuleId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Boolean customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                LOG.debug("Attempting to get account %s from database", account.getId());
                AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());

                FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

                if (savedFundingPlan == null) {
                    LOG.warn("User not authorized to do anything with funding plan %s", fundingPlanId);
                    throw new EntityDoesNotExistException("No funding plan with that Id");
                }

                boolean found = false;
                LOG.debug("Finding split rule that account %s owns and attempting to approve", account.getId());
                // Same owner rule as declineSplitRule: the first rule with this id is approved by
                // its owner or rejected for anyone else.
                for (SplitRuleDbObject splitRule : savedFundingPlan.getPendingSplitRules()) {
                    if (splitRule.getId().equals(splitRuleId)) {
                        // Only the split rule owner can accept the split rule
                        if (splitRule.getAccount().getId().equals(accountDbObject.getId())) {
                            found = true;
                            splitRule.setStatus(SplitRuleStatusEnum.APPROVED);
                            session.update(splitRule);
                            LOG.info("Account %s approved split rule %s", account.getId(), splitRuleId);
                            break;
                        } else {
                            LOG.warn("Account %s not authorized to approve split rule %s",
                                     account.getId(), splitRuleId);
                            throw new UnauthorizedException("Unauthorized access");
                        }
                    }
                }

                if (!found) {
                    LOG.debug("No pending split rule found for account %s and split rule %s",
                              account.getId(), splitRuleId);
                    throw new EntityDoesNotExistException("No split rule with that id");
                }

                // Every pending rule, including the one just approved, is checked for status and
                // added into the totals; for example rules at 60.0% and 40.0% give totalPercentage
                // 100.0. The set cannot be empty here, since a matching rule was found above.
                boolean allApproved = true;
                double totalPercentage = 0.0;
                long totalAmount = 0;
                for (SplitRuleDbObject splitRule : savedFundingPlan.getPendingSplitRules()) {
                    allApproved = splitRule.getStatus() == SplitRuleStatusEnum.APPROVED && allApproved;
                    totalPercentage += splitRule.getPercentage();
                    totalAmount += splitRule.getAmount().getAmountAsMicros();
                }

                // Fetched before the check on all rules being approved, so the fee lookup runs on
                // every acceptance.
                Long feeAsMicros = getFeeAsMicros(session, savedFundingPlan);
                
                if (allApproved) {
                    // Percentages are doubles, so 100% is tested with a tolerance of 0.00001
                    // rather than equality; 33.33 + 33.33 + 33.34 passes, 33.3 × 3 does not.
                    if (Math.abs(100.0 - totalPercentage) > .00001) {
                        String msg = "Internal error - cannot approve split rules without 100% coverage";
                        LOG.error(msg);
                        RuntimeException e = new RuntimeException(msg);
                        throw e;
                    }

                    // Amounts are compared exactly in micros: for a plan amount of 100,000,000 and
                    // a fee of 2,000,000, the rules must add up to exactly 102,000,000.
                    if (totalAmount != (savedFundingPlan.getAmount().getAmountAsMicros() + feeAsMicros)) {
                        String msg = "Internal error - cannot approve split rules if all don't sum to the exact amount on the bill";
                        LOG.error(msg);
                        RuntimeException e = new RuntimeException(msg);
                        throw e;
                    }
                    
                    LOG.info("All split rules have been approved for funding plan %s, moving all split rules from pending to active",
                             fundingPlanId);
                    // This is the pending set itself, not a copy, so its elements must be added to
                    // the active set before the pending set is cleared; clearing first would move
                    // nothing.
                    Set<SplitRuleDbObject> splitRules = savedFundingPlan.getPendingSplitRules();
                    savedFundingPlan.getSplitRules().clear();
                    savedFundingPlan.getSplitRules().addAll(splitRules);
                    savedFundingPlan.getPendingSplitRules().clear();
                    // activateFundingPlan throws when pending rules remain, so it has to run after
                    // the pending set is cleared.
                    activateFundingPlan(session, savedFundingPlan);
                    session.update(savedFundingPlan);
                    
                    return true;
                }

                return false;
            }
        };
    }
    
    /**
     * Runs the acceptance callback through the wrapper and returns true when the plan became
     * active, false when other pending rules still wait for approval.
     */
    public Boolean acceptSplitRule(Account account,
                                   String fundingPlanId,
                                   String splitRuleId) throws EntityDoesNotExistException,
                                                              UnauthorizedException {
        return getAcceptSplitRuleCode(account, fundingPlanId, splitRuleId).execute(Boolean.class);
    }

    /**
     * Returns the plan's payment-type fee in micros, or 0 when the plan has no payment type or no
     * USD fee row exists. It calls FeeForPaymentType.customCode directly so the lookup uses the
     * session already open.
     */
    private Long getFeeAsMicros(Session session, FundingPlanDbObject savedFundingPlan) {
        Long feeAmount = 0L;
        PaymentTypeDbEnum paymentType = savedFundingPlan.getPaymentType();
        if (paymentType != null) {
            Money fee = new FeeForPaymentType(mapper.map(paymentType, PaymentTypeEnum.class))
                    .customCode(session);
            if (fee != null) {
                feeAmount = fee.getAmountAsMicros();
            }
        }
        return feeAmount;
    }

    /**
     * Records accountId as pending manager of a plan the caller manages. Because the authorized
     * query matches pending managers, the proposed account can then find the plan and call
     * acceptNewManagerProposal.
     */
    public void proposeNewManager(Account account,
                                  String fundingPlanId,
                                  String accountId)
            throws EntityDoesNotExistException, UnauthorizedException {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            AccountDbObject newManager = (AccountDbObject) session.get(
                    AccountDbObject.class, accountId);

            FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            // Both lookups run before these checks, so an unknown new manager is reported ahead of
            // a missing or hidden plan.
            if (newManager == null) {
                throw new EntityDoesNotExistException("User " + accountId
                        + " doesn't exist");
            }

            if (fundingPlanDbObject == null) {
                throw new EntityDoesNotExistException("Funding plan with id "
                        + fundingPlanId + " does not exist for user id "
                        + account.getId());
            }

            if (!accountDbObject.equals(fundingPlanDbObject.getManager())) {
                throw new UnauthorizedException(
                        "A non-manager attempted to propose a new manager");
            }

            // Only the proposal is stored; the current manager keeps the role until the proposed
            // account accepts, and a new proposal overwrites an earlier one.
            fundingPlanDbObject.setPendingManager(newManager);
            session.update(fundingPlanDbObject);
            
            return null;
        });
    }

    /**
     * Lets the proposed account take over as manager. The previous manager keeps access only if
     * another link, such as a split rule or household, still matches the authorized query.
     */
    public void acceptNewManagerProposal(Account account,
                                         String fundingPlanId)
            throws EntityDoesNotExistException, UnauthorizedException {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            if (fundingPlanDbObject == null) {
                throw new EntityDoesNotExistException("Funding plan with id "
                        + fundingPlanId + " does not exist for user id "
                        + account.getId());
            }

            // Equality with a null pending manager is false, so a call with no open proposal is
            // rejected here.
            if (!accountDbObject.equals(fundingPlanDbObject.getPendingManager())) {
                throw new UnauthorizedException("User " + account.getId()
                        + " attempted to accept management for funding plan "
                        + fundingPlanId + " but was not offered management");
            }

            fundingPlanDbObject.setManager(accountDbObject);
            fundingPlanDbObject.setPendingManager(null);
            session.update(fundingPlanDbObject);
            
            return null;
        });
    }

    /**
     * Withdraws an open management proposal when the proposed account turns it down; the manager
     * is unchanged.
     */
    public void declineNewManagerProposal(Account account,
                                          String fundingPlanId)
            throws EntityDoesNotExistException, UnauthorizedException {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            if (fundingPlanDbObject == null) {
                throw new EntityDoesNotExistException("Funding plan with id "
                        + fundingPlanId + " does not exist for user id "
                        + account.getId());
            }

            if (!accountDbObject.equals(fundingPlanDbObject.getPendingManager())) {
                throw new UnauthorizedException("User " + account.getId()
                        + " attempted to decline management for funding plan "
                        + fundingPlanId + " but was not offered management");
            }

            // Clearing the field also removes the pending-manager route by which this account
            // could see the plan.
            fundingPlanDbObject.setPendingManager(null);
            session.update(fundingPlanDbObject);
            
            return null;
        });
    }

    /**
     * Removes the calling account from a fun fund. The manager may leave only when no other
     * account holds a split rule on the plan or on any of its ACTIVE instances, and leaving clears
     * the manager field.
     */
    public void liquidateFunFundForAccount(Account account,
                                           final String fundingPlanId) {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            final FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);
            if (fundingPlanDbObject == null) {
                throw new EntityDoesNotExistException("Funding plan with id "
                        + fundingPlanId + " does not exist for user id "
                        + account.getId());
            }

            if (accountDbObject.equals(fundingPlanDbObject.getManager())) {
                // The manager may only leave when no one else is split on the plan or its active instances
                if (fundingPlanDbObject.getSplitRules().size() > 1) {
                    throw new UnauthorizedException("Cannot leave a fun fund with others still on it. You must elect a new manager first");
                }
                if (fundingPlanDbObject.getSplitRules().size() == 1 &&
                        !fundingPlanDbObject.getSplitRules().iterator().next().getAccount()
                                .equals(accountDbObject)) {
                    throw new UnauthorizedException("Cannot leave a fun fund with others still on it. You must elect a new manager first");
                }
                // Only ACTIVE instances are checked here, while removeFunFundMember also edits
                // ON_HOLD ones.
                for (FundingInstanceDbObject fi : fundingPlanDbObject.getFundingInstances()) {
                    if (fi.getStatus() == FundingInstanceStatusDbEnum.ACTIVE) {
                        if (fi.getSplitRules().size() > 1) {
                            throw new UnauthorizedException("Cannot leave a fun fund with others still on it. You must elect a new manager first");
                        }
                        if (fi.getSplitRules().size() == 1 &&
                                !fi.getSplitRules().iterator().next().getAccount().equals(accountDbObject)) {
                            throw new UnauthorizedException("Cannot leave a fun fund with others still on it. You must elect a new manager first");
                        }
                    }
                }
                // The manager field is cleared before removeFunFundMember runs, which later maps
                // this manager for the notification.
                fundingPlanDbObject.setManager(null);
                removeFunFundMember(session, accountDbObject, fundingPlanDbObject);
            } else {
                removeFunFundMember(session, accountDbObject, fundingPlanDbObject);
            }
            
            return null;
        });
    }

    /**
     * Drops every split rule the account holds on the plan's ACTIVE and ON_HOLD instances and on
     * the plan itself, and for each settled payment it made to one of those instance rules it
     * creates a REQUESTED payment of the same amount back to the account. The manager is notified
     * when any rule was removed.
     */
    private void removeFunFundMember(Session session, AccountDbObject accountDbObject,
                                     final FundingPlanDbObject fundingPlanDbObject) {
        Set<FundingInstanceDbObject> fundingInstances = fundingPlanDbObject.getFundingInstances();
        boolean splitRulesWereRemoved = false;
        for (FundingInstanceDbObject fundingInstance : fundingInstances) {
            // Instances in other statuses keep their split rules and trigger no payment requests.
            if (fundingInstance.getStatus() == FundingInstanceStatusDbEnum.ACTIVE ||
                    fundingInstance.getStatus() == FundingInstanceStatusDbEnum.ON_HOLD) {
                Set<SplitRuleDbObject> splitRules = fundingInstance.getSplitRules();
                Set<SplitRuleDbObject> toRemoveFromInstance = new HashSet<>();
                for (SplitRuleDbObject splitRule : splitRules) {
                    if (splitRule.getAccount().equals(accountDbObject)) {
                        // Request payments back to this account for what it already settled on the split rule
                        Query query = session.createQuery("from " +
                                                                  PaymentDbObject.class.getSimpleName() + " payment " +
                                                                  "where payment.owningAccount = :account " +
                                                                  "and payment.sourceDotComAccount = :account " +
                                                                  "and payment.payToSplitRule = :splitRule " +
                                                                  "and payment.status = :status")
                                .setParameter("account", accountDbObject)
                                .setParameter("splitRule", splitRule)
                                .setParameter("status", PaymentDbObject.Status.SETTLED);
                        // The query matches SETTLED payments owned by the account, paid from its
                        // own account into this split rule; each one yields one new payment.
                        Iterator<PaymentDbObject> iterator = query.iterate();
                        while (iterator.hasNext()) {
                            PaymentDbObject next = iterator.next();
                            // The new payment reverses the direction: it is owned by the leaving
                            // account, tied to the same split rule, and pays into that account for
                            // the amount of the settled payment, for example 25,000,000 micros
                            // back for a 25,000,000 payment.
                            PaymentDbObject paymentDbObject = new PaymentDbObject();
                            paymentDbObject.setOwningAccount(accountDbObject);
                            paymentDbObject.setPayToSplitRule(splitRule);
                            paymentDbObject.setPayToDotComAccount(accountDbObject);
                            paymentDbObject.setAmount(next.getAmount());
                            paymentDbObject.setStatus(PaymentDbObject.Status.REQUESTED);
                            paymentDbObject.setCreateProperties();
                            session.save(paymentDbObject);
                        }
                        // Rules are collected and removed after the loop, because removing from
                        // the set while iterating it would throw ConcurrentModificationException.
                        toRemoveFromInstance.add(splitRule);
                    }
                }
                // removeAll is written first so it always runs; with the flag first, the || would
                // skip the removal once an earlier instance had set it to true.
                splitRulesWereRemoved = fundingInstance.getSplitRules().removeAll(toRemoveFromInstance) || splitRulesWereRemoved;
                session.update(fundingInstance);
            }
            // This plan-level removal sits inside the instance loop, so it repeats for each
            // instance; after the first pass nothing is left to remove.
            Set<SplitRuleDbObject> toRemove = new HashSet<>();
            for (SplitRuleDbObject splitRule : fundingPlanDbObject.getSplitRules()) {
                if (splitRule.getAccount().equals(accountDbObject)) {
                    toRemove.add(splitRule);
                }
            }
            splitRulesWereRemoved = fundingPlanDbObject.getSplitRules().removeAll(toRemove) || splitRulesWereRemoved;
            session.update(fundingPlanDbObject);
        }
        // The manager is mapped from the plan, so the message goes to whoever manages the plan
        // when this method runs.
        if (splitRulesWereRemoved) {
            Account managerAccount = mapper.map(fundingPlanDbObject.getManager(), Account.class);
            notifService.sendMessage(
                    managerAccount,
                    "Fun fund issue",
                    "The split rules on your fun fund " + fundingPlanDbObject.getName() + " " +
                            "are no longer accurate because someone left the funfund! " +
                            "Login asap to avoid any issues",
                    NotificationService.messageType.FUNFUNDS_PUSH);
        }
    }

    /**
     * Loads every plan flagged both as a fun fund and as a fun-fund template; the single :t
     * parameter is bound to true and serves both conditions.
     */
    public Set<FundingPlan> getFunFundTemplates(Account account) {
        Set<FundingPlan> plans = execute(Set.class, session -> {
            Iterator<FundingPlanDbObject> iterator = session.createQuery("from "
                                                                                 + FundingPlanDbObject.class.getSimpleName()
                                                                                 + " fp "
                                                                                 + "where fp.isFunFund = :t "
                                                                                 + "and fp.isFunFundTemplate = :t")
                    .setParameter("t", true).iterate();
            Set<FundingPlanDbObject> templates = new HashSet<>();
            while (iterator.hasNext()) {
                templates.add(iterator.next());
            }
            Set<FundingPlan> fundingPlanTemplates = new HashSet<>();
            mapper.mapAsCollection(templates, fundingPlanTemplates, FundingPlan.class);
            return fundingPlanTemplates;
        });

        return plans;
    }

    /**
     * Runs the callback through the wrapper's own execute, which supplies the Session that the
     * lambdas in this class receive.
     */
    private <T> T execute(Class<T> type,
                          HibernateTransactionWrapper wrapper) {
        return wrapper.execute(type);
    }

    /**
     * Returns the plan with this id if the account is linked to it, otherwise null. Deleted plans
     * are not filtered out here, unlike the list query.
     */
    private FundingPlanDbObject getOneFundingPlanWithAuthz(String id, Session session, AccountDbObject accountDbObject) {
        Query query = getAuthorizedAccessQueryForOnePlan(session, accountDbObject, id);
        LOG.debug("Attempting to retrieve funding plan using id %s and account %s", id, accountDbObject.getId());
        FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) query.uniqueResult();
        return fundingPlanDbObject;
    }

    /**
     * List variant of the authorized query: DELETED plans are excluded.
     */
    private Query getAuthorizedAccessQuery(Session session, AccountDbObject account) {
        return session
                .createQuery(AUTHORIZED_QUERY_STRING + " and fp.status != :deletedStatus")
                .setParameter("account", account)
                .setParameter("deletedStatus", FundingPlanDbStatusEnum.DELETED);
    }

    /**
     * Single-plan variant: the id is bound with setString and no status filter is added.
     */
    private Query getAuthorizedAccessQueryForOnePlan(Session session, AccountDbObject account, String id) {
        Query query = session
                .createQuery(AUTHORIZED_QUERY_STRING + " and fp.id = :id")
                .setParameter("account", account)
                .setString("id", id);
        return query;
    }

    /**
     * Adds one pending split rule to a plan the caller manages, either for an existing account or
     * for an invitation. The XOR check requires exactly one of the two: both set or both null fail
     * with IllegalArgumentException.
     */
    public SplitRule createPendingSplitRule(Account account, String fundingPlanId, SplitRule splitRule) {
        Preconditions.checkArgument(
                splitRule.getAccount() == null
                        ^ splitRule.getInvitation() == null);

        return execute(SplitRule.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            // A hidden or unknown plan comes back null from the lookup, so this manager check
            // needs a visible plan.
            if (!fundingPlanDbObject.getManager().equals(accountDbObject)) {
                throw new UnauthorizedException("Not authorized to edit the split rules");
            }

            // The id is cleared so session.save generates a new one, and a missing status defaults
            // to PENDING while a status sent by the client is kept.
            SplitRuleDbObject newSplitRule = mapper.map(splitRule, SplitRuleDbObject.class);
            newSplitRule.setId(null);
            if (newSplitRule.getStatus() == null) {
                newSplitRule.setStatus(SplitRuleStatusEnum.PENDING);
            }
            // The account is reloaded from the session so the rule holds a managed entity, not the
            // one built by the mapper.
            if (splitRule.getAccount() != null) {
                AccountDbObject invitee = (AccountDbObject) session.get(
                        AccountDbObject.class, splitRule.getAccount().getId());
                newSplitRule.setAccount(invitee);
                // The check counts every non-deleted fun fund the invitee is linked to, this plan
                // included, so an invitee already linked to this fun fund is rejected as well.
                if (Boolean.TRUE.equals(fundingPlanDbObject.getIsFunFund()) &&
                        accountIsAlreadyPartOfFunFund(session, invitee)) {
                    throw new UnauthorizedException("User "
                            + invitee.getId()
                            + " is already part of a fun fund");
                }
            } else if (splitRule.getInvitation() != null) {
                // A new invitation from the caller is built from the contact details and saved
                // before the split rule that refers to it.
                InvitationDbObject invitation = new InvitationDbObject();
                invitation.setEmail(splitRule.getInvitation().getEmail());
                invitation.setFromAccount(accountDbObject);
                invitation.setPhoneNumber(splitRule.getInvitation().getPhoneNumber());
                newSplitRule.setInvitation(invitation);
                session.save(invitation);
            }
            // The id returned by save is set on the object so the returned domain rule carries it.
            String id = (String) session.save(newSplitRule);
            newSplitRule.setId(id);
            fundingPlanDbObject.getPendingSplitRules().add(newSplitRule);
            session.update(fundingPlanDbObject);

            return mapper.map(newSplitRule, SplitRule.class);
        });
    }

    /**
     * Lets the plan's manager delete one pending split rule by id; a missing id raises the JPA
     * EntityNotFoundException and a non-manager gets UnauthorizedException.
     */
    public void deletePendingSplitRule(Account account,
                                       final String fundingPlanId,
                                       final String splitRuleId) {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            if (fundingPlanDbObject.getManager().equals(accountDbObject)) {
                SplitRuleDbObject toRemove = null;
                for (SplitRuleDbObject splitRule : fundingPlanDbObject.getPendingSplitRules()) {
                    if (splitRule.getId().equals(splitRuleId)) {
                        toRemove = splitRule;
                        break;
                    }
                }
                if (toRemove != null) {
                    // The rule is taken out of the plan's pending collection before it is deleted,
                    // so the plan no longer refers to it.
                    fundingPlanDbObject.getPendingSplitRules().remove(toRemove);
                    session.delete(toRemove);
                    return null;
                } else {
                    throw new EntityNotFoundException();
                }
            } else {
                throw new UnauthorizedException("Only the bill manager can delete a pending split rule");
            }
        });
    }

    /**
     * Maps the plan's pending split rules into new domain objects for a plan the account can see.
     */
    public Set<SplitRule> getPendingSplitRules(Account account, final String fundingPlanId) {
        return execute(Set.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            final FundingPlanDbObject fundingPlanDbObject = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

            final Set<SplitRuleDbObject> splitRuleDbos = fundingPlanDbObject.getPendingSplitRules();

            Set<SplitRule> splitRules = new HashSet<>();
            mapper.mapAsCollection(splitRuleDbos, splitRules, SplitRule.class);
            return splitRules;
        });
    }

    /**
     * Applies every non-null field of proposedFundingPlanEdits to a plan the account can see, and
     * handles status changes as transitions: draft to pending, pending to active, a rejected draft
     * to active, and any other change. Edits that need the current invoice fail when none is
     * found.
     */
    public void updateFundingPlan(Account account, String fundingPlanId, FundingPlan proposedFundingPlanEdits) {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(
                    AccountDbObject.class, account.getId());

            FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId,
                                                                              session,
                                                                              accountDbObject);

            if (proposedFundingPlanEdits.getName() != null) {
                savedFundingPlan.setName(proposedFundingPlanEdits.getName());
            }
            if (proposedFundingPlanEdits.getCustomerAddress() != null) {
                savedFundingPlan.setCustomerAddress(mapper.map(
                        proposedFundingPlanEdits.getCustomerAddress(),
                        AddressDbObject.class));
            }
            if (proposedFundingPlanEdits.getStartingTimestamp() != null) {
                savedFundingPlan.setStartingTimestamp(proposedFundingPlanEdits.getStartingTimestamp().getMillis());
            }
            // A new due date goes onto the current invoice found by getCurrentInvoiceQuery, not
            // onto the plan; a missing or non-editable invoice stops the whole update with a
            // RuntimeException.
            if (proposedFundingPlanEdits.getCurrentInvoice() != null &&
                    proposedFundingPlanEdits.getCurrentInvoice().getDueDate() != null) {
                FundingInstanceDbObject fundingInstanceDbObject =
                        (FundingInstanceDbObject) getCurrentInvoiceQuery(session, fundingPlanId).uniqueResult();
                if (fundingInstanceDbObject == null || !fundingInstanceDbObject.isEditable()) {
                    LOG.error("There should always be an active or on_hold invoice on a funding plan, and there is none on funding plan %s",
                              fundingPlanId);
                    throw new RuntimeException("There should always be an active or on_hold invoice on a funding plan, and there is none on funding plan" +
                                                       fundingPlanId);
                } else {
                    fundingInstanceDbObject.setDueDate(proposedFundingPlanEdits.getCurrentInvoice()
                                                               .getDueDate().getMillis());
                }
            }
            if (proposedFundingPlanEdits.getStatus() != null) {
                // Before a plan leaves draft, the manager's own pending rules are approved
                // automatically, so invitees approve only their own rules.
                if (goingFromDraftToPending(proposedFundingPlanEdits, savedFundingPlan)) {
                    // Auto-approve the manager's own pending split rules
                    if (savedFundingPlan.getManager().equals(accountDbObject)) {
                        // A copy is iterated because approving the last pending rule clears the
                        // live pending set inside the acceptance callback, which would break
                        // iteration over it.
                        Set<SplitRuleDbObject> pendingSplitRules =
                                ImmutableSet.copyOf(savedFundingPlan.getPendingSplitRules());
                        for (SplitRuleDbObject splitRuleDbObject : pendingSplitRules) {
                            if (splitRuleDbObject.getAccount() != null &&
                                    splitRuleDbObject.getAccount().equals(accountDbObject)) {
                                // customCode runs with this session instead of execute, so the
                                // approvals happen within this update.
                                getAcceptSplitRuleCode(account,
                                                       fundingPlanId,
                                                       splitRuleDbObject.getId()).customCode(session);
                            }
                        }
                    }
                    // Approving may already have activated the plan; keep it active in that case
                    if (savedFundingPlan.getStatus() != FundingPlanDbStatusEnum.ACTIVE) {
                        savedFundingPlan.setStatus(FundingPlanDbStatusEnum.PENDING);
                    }
                } else if (goingFromPendingToActive(proposedFundingPlanEdits, savedFundingPlan)) {
                    // Pending to active goes through the same activation as the last approval and
                    // fails while any pending rule remains.
                    activateFundingPlan(session, savedFundingPlan);
                } else if (goingFromDraftToActive(proposedFundingPlanEdits, savedFundingPlan)) {
                    // A draft must pass through pending first; only this pair of statuses is
                    // refused outright.
                    throw new UnauthorizedException("Invalid state transition: draft->active");
                } else {
                    // Every other pair, including staying in the same status, stores the mapped
                    // status and moves the current invoice to ON_HOLD, or to ABANDONED when the
                    // new status is DELETED.
                    savedFundingPlan.setStatus(mapper.map(proposedFundingPlanEdits.getStatus(),
                                                          FundingPlanDbStatusEnum.class));
                    FundingInstanceDbObject fundingInstanceDbObject =
                            (FundingInstanceDbObject) getCurrentInvoiceQuery(session,
                                                                             fundingPlanId).uniqueResult();
                    if (savedFundingPlan.getStatus() == FundingPlanDbStatusEnum.DELETED) {
                        fundingInstanceDbObject.setStatus(FundingInstanceStatusDbEnum.ABANDONED);
                    } else {
                        fundingInstanceDbObject.setStatus(FundingInstanceStatusDbEnum.ON_HOLD);
                    }
                    session.update(fundingInstanceDbObject);
                }
            }
            if (proposedFundingPlanEdits.getEncryptedCustomerName() != null) {
                savedFundingPlan.setEncryptedCustomerName(proposedFundingPlanEdits.getEncryptedCustomerName());
            }
            // The plan amount always changes; the current invoice's amount due changes only when
            // that invoice is editable and ACTIVE or ON_HOLD, otherwise the update fails or the
            // invoice keeps its amount.
            if (proposedFundingPlanEdits.getAmount() != null) {
                final MoneyDbObject money = mapper.map(proposedFundingPlanEdits.getAmount(),
                                                 MoneyDbObject.class);
                savedFundingPlan.setAmount(money);

                final FundingInstanceDbObject fundingInstanceDbObject =
                        (FundingInstanceDbObject) getCurrentInvoiceQuery(session, fundingPlanId).uniqueResult();
                if (fundingInstanceDbObject == null || !fundingInstanceDbObject.isEditable()) {
                    LOG.error("There should always be an active or on_hold invoice on a funding plan, and there is none on funding plan %s",
                              fundingPlanId);
                    throw new RuntimeException("There should always be an active or on_hold invoice on a funding plan, and there is none on funding plan" +
                                                       fundingPlanId);
                } else {
                    if (fundingInstanceDbObject.getStatus().equals(FundingInstanceStatusDbEnum.ACTIVE) ||
                            fundingInstanceDbObject.getStatus().equals(FundingInstanceStatusDbEnum.ON_HOLD)) {
                        fundingInstanceDbObject.setAmountDue(money);
                    }
                }
            }
            if (proposedFundingPlanEdits.getAmountVaries() != null) {
                savedFundingPlan.setAmountVaries(proposedFundingPlanEdits.getAmountVaries());
            }
            if (proposedFundingPlanEdits.getComments() != null) {
                savedFundingPlan.setComments(proposedFundingPlanEdits.getComments());
            }
            if (proposedFundingPlanEdits.getEndingTimestamp() != null) {
                savedFundingPlan.setEndingTimestamp(proposedFundingPlanEdits.getEndingTimestamp().getMillis());
            }
            // A biller wins when both are sent; a recipient is loaded by id and an unknown id
            // fails with EntityDoesNotExistException.
            if (proposedFundingPlanEdits.getBill() != null) {
                savedFundingPlan.setBill(mapper.map(proposedFundingPlanEdits.getBill(),
                                                    BillerDbObject.class));
            } else if (proposedFundingPlanEdits.getRecipient() != null) {
                String id = proposedFundingPlanEdits.getRecipient().getId();
                AccountDbObject recipientAccountDbObject =
                        (AccountDbObject) session.get(AccountDbObject.class, id);
                if (recipientAccountDbObject == null) {
                    throw new EntityDoesNotExistException("Recipient account not found!");
                }
                savedFundingPlan.setRecipient(recipientAccountDbObject);
            }
            // Unlike the other overload, this replaces the collection object itself with a new
            // set.
            if (proposedFundingPlanEdits.getInstanceIntervals() != null) {
                Set<RecurrenceSchedule> recurrenceSchedules = new HashSet<>();
                mapper.mapAsCollection(proposedFundingPlanEdits.getInstanceIntervals(),
                                       recurrenceSchedules,
                                       RecurrenceSchedule.class);
                savedFundingPlan.setInstanceIntervals(recurrenceSchedules);
            }
            if (proposedFundingPlanEdits.getRecurs() != null) {
                savedFundingPlan.setRecurs(proposedFundingPlanEdits.getRecurs());
            }
            if (proposedFundingPlanEdits.getPaymentType() != null) {
                savedFundingPlan.setPaymentType(mapper.map(proposedFundingPlanEdits.getPaymentType(),
                                                              PaymentTypeDbEnum.class));
            }

            // All field changes are written together at the end, after any transition work has
            // already updated the plan and its invoice.
            session.update(savedFundingPlan);

            return null;
        });
    }

    /**
     * The three transition tests compare the stored database status with the proposed domain
     * status; each is true for exactly one ordered pair.
     */
    private boolean goingFromDraftToActive(final FundingPlan proposedFundingPlanEdits,
                                           final FundingPlanDbObject savedFundingPlan) {
        return savedFundingPlan.getStatus() == FundingPlanDbStatusEnum.DRAFT &&
                proposedFundingPlanEdits.getStatus() == FundingPlanStatusEnum.ACTIVE;
    }

    private boolean goingFromPendingToActive(final FundingPlan proposedFundingPlanEdits,
                                             final FundingPlanDbObject savedFundingPlan) {
        return savedFundingPlan.getStatus() == FundingPlanDbStatusEnum.PENDING &&
                proposedFundingPlanEdits.getStatus() == FundingPlanStatusEnum.ACTIVE;
    }

    private boolean goingFromDraftToPending(final FundingPlan proposedFundingPlanEdits,
                                            final FundingPlanDbObject savedFundingPlan) {
        return savedFundingPlan.getStatus() == FundingPlanDbStatusEnum.DRAFT &&
                proposedFundingPlanEdits.getStatus() == FundingPlanStatusEnum.PENDING;
    }

    /**
     * Moves a plan to ACTIVE, activates its current invoice and, if that invoice is editable,
     * replaces the invoice's split rules with saved copies of the plan's rules. Before the swap it
     * reconciles payments: each instance rule of someone no longer on the plan is sent to
     * PaymentDao with a target of zero, and rules of people still on it are sent with the new
     * rule's amount.
     */
    void activateFundingPlan(final Session session, final FundingPlanDbObject savedFundingPlan) {
        // Activation requires every pending rule to have been approved and moved to the active set
        // first; callers clear the pending set before calling.
        if (!savedFundingPlan.getPendingSplitRules().isEmpty()) {
            throw new UnauthorizedException("Cannot activate a funding plan which has pending split rules");
        }

        checkBillOrRecipientExistsBeforeActivation(savedFundingPlan);

        savedFundingPlan.setStatus(FundingPlanDbStatusEnum.ACTIVE);
        // The plan status is set before the invoice is activated, and the returned invoice is the
        // one whose split rules are reconciled below.
        final FundingInstanceDbObject fundingInstance = activateCurrentInvoice(savedFundingPlan, session);
        session.update(savedFundingPlan);

        // Handle changes to split rules on an instance once it is active
        // that might affect existing payment objects.
        // This only matters if the instance allows changes
        if (fundingInstance.isEditable()) {
            // Update the current instance by copying over the funding plan rules
            Set<SplitRuleDbObject> instanceSplitRules = fundingInstance.getSplitRules();
            Set<SplitRuleDbObject> planSplitRules = savedFundingPlan.getSplitRules();

            /*
             * Compare the instance's splitees with the plan's splitees:
             * splitees no longer on the plan are refunded in full, splitees on both
             * have their existing split rules adjusted to the new amounts.
             * The instance then takes copies of the plan's split rules.
             */
            Set<String> instanceSplitees = new HashSet<>();
            // Instance rules are grouped by account id, so one account may hold several rules on
            // the instance.
            Map<String, List<SplitRuleDbObject>> instanceSpliteeToSplitRules = new HashMap<>();
            for (SplitRuleDbObject instanceSplitRule : instanceSplitRules) {
                final String userId = instanceSplitRule.getAccount().getId();
                instanceSplitees.add(userId);
                if (!instanceSpliteeToSplitRules.containsKey(userId)) {
                    instanceSpliteeToSplitRules.put(userId, new ArrayList<>());
                }
                instanceSpliteeToSplitRules.get(userId).add(instanceSplitRule);
            }

            Set<String> planSplitees = new HashSet<>();
            Map<String, List<SplitRuleDbObject>> newInstanceSplitRules = new HashMap<>();
            // Each plan rule is copied and saved right away, so the copies have ids before they
            // are attached to the instance and the plan's own rules are not shared with it.
            for (SplitRuleDbObject planSplitRule : planSplitRules) {
                String userId = planSplitRule.getAccount().getId();
                planSplitees.add(userId);
                if (!newInstanceSplitRules.containsKey(userId)) {
                    newInstanceSplitRules.put(userId, new ArrayList<>());
                }
                SplitRuleDbObject splitRuleCopy = planSplitRule.copy();
                session.save(splitRuleCopy);
                newInstanceSplitRules.get(userId).add(splitRuleCopy);
            }

            // Deal with people who are no longer on the plan
            {
                // Example: the instance has rules for A and B and the plan only for A; B is in
                // removedSplitees and each of B's instance rules goes to refundUserIfNecessary
                // with 0 micros.
                Set<String> removedSplitees = new HashSet<>(instanceSplitees);
                removedSplitees.removeAll(planSplitees);
                for (String missingSplitee : removedSplitees) {
                    final List<SplitRuleDbObject> splitRules = instanceSpliteeToSplitRules.get(missingSplitee);
                    for (SplitRuleDbObject splitRuleDbObject : splitRules) {
                        paymentDao.refundUserIfNecessary(session, splitRuleDbObject.getId(), new MoneyDbObject(0L, CurrencyDbEnum.USD));
                    }
                }
            }

            // Deal with people who are in both
            {
                // Accounts on both sides are reconciled rule by rule, pairing old and new rules by
                // their position in the lists built from set iteration.
                Set<String> stillSplitees = new HashSet<>(planSplitees);
                stillSplitees.retainAll(instanceSplitees);
                for (String stillSplitee : stillSplitees) {
                    List<SplitRuleDbObject> oldSplitRules = instanceSpliteeToSplitRules.get(stillSplitee);
                    List<SplitRuleDbObject> newSplitRules = newInstanceSplitRules.get(stillSplitee);
                    // With fewer old rules than new ones, each old rule gets the amount of the new
                    // rule at the same position; the extra new rules have no old counterpart and
                    // need no call.
                    if (oldSplitRules.size() < newSplitRules.size()) {
                        // More split rules than before: adjust the existing ones to the new amounts
                        for (int i = 0; i < oldSplitRules.size(); i++) {
                            paymentDao.refundUserIfNecessary(session,
                                                             oldSplitRules.get(i).getId(),
                                                             new MoneyDbObject(newSplitRules.get(i).getAmount().getAmountAsMicros(),
                                                                               CurrencyDbEnum.USD));
                        }
                    } else if (oldSplitRules.size() > newSplitRules.size()) {
                        // Fewer split rules than before: the extra old ones are refunded in full
                        for (int i = 0; i < oldSplitRules.size(); i++) {
                            // Example: two old rules and one new rule of 40,000,000 micros send
                            // 40,000,000 for the first old rule and 0 for the second.
                            Long amount = newSplitRules.size() > i ? newSplitRules.get(i).getAmount()
                                    .getAmountAsMicros() : 0;
                            paymentDao.refundUserIfNecessary(session,
                                                             oldSplitRules.get(i).getId(),
                                                             new MoneyDbObject(amount, CurrencyDbEnum.USD));
                        }
                    } else {
                        // Same number of split rules: adjust each to its new amount
                        for (int i = 0; i < oldSplitRules.size(); i++) {
                            paymentDao.refundUserIfNecessary(session,
                                                             oldSplitRules.get(i).getId(),
                                                             new MoneyDbObject(newSplitRules.get(i).getAmount()
                                                                                       .getAmountAsMicros(), CurrencyDbEnum.USD));
                        }
                    }
                }
            }

            // Finally, just update the instance bill
            fundingInstance.getSplitRules().clear();
            // Accounts that appear only on the plan need no reconciliation and simply get their
            // copies here, along with everyone else's.
            for (List<SplitRuleDbObject> newInstanceSplitRuleList : newInstanceSplitRules.values()) {
                for (SplitRuleDbObject splitRule : newInstanceSplitRuleList) {
                    fundingInstance.getSplitRules().add(splitRule);
                }
            }
            session.update(fundingInstance);
        }
    }

    /**
     * Finds the current invoice and switches it to ACTIVE when its status is null or ON_HOLD;
     * FUNDING and FUNDED invoices are returned unchanged, and null is returned when none is found.
     */
    private FundingInstanceDbObject activateCurrentInvoice(FundingPlanDbObject fundingPlanDbObject, Session session) {
        FundingInstanceDbObject fundingInstanceDbObject =
                (FundingInstanceDbObject) getCurrentInvoiceQuery(
                        session,
                        fundingPlanDbObject.getId()).uniqueResult();
        if (fundingInstanceDbObject != null) {
            if (fundingInstanceDbObject.getStatus() == null ||
                    FundingInstanceStatusDbEnum.ON_HOLD.equals(fundingInstanceDbObject.getStatus())) {
                fundingInstanceDbObject.setStatus(FundingInstanceStatusDbEnum.ACTIVE);
                session.update(fundingInstanceDbObject);
            }
        }
        return fundingInstanceDbObject;
    }

    /**
     * Fun funds are exempt; any other plan, including one whose flag is null, needs a biller or a
     * recipient account before it can become active.
     */
    private void checkBillOrRecipientExistsBeforeActivation(final FundingPlanDbObject savedFundingPlan) {
        if (savedFundingPlan.getIsFunFund() != Boolean.TRUE &&
                savedFundingPlan.getBill() == null &&
                savedFundingPlan.getRecipient() == null) {
            throw new UnauthorizedException("A non-fun-fund bill cannot be made active without a recipient (such as a user or biller)");
        }
    }

    /**
     * Sets the auto-fund flag on the caller's own rule with the given id, looking in both pending
     * and active rules; if no such rule exists nothing changes and no error is raised.
     */
    public void editSplitRuleAutoFund(Account account, String fundingPlanId, String splitRuleId, boolean autoFund) {
        execute(Void.class, session -> {
            AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
            FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);
            // Copy so the plan's pending split rules collection is not modified
            Set<SplitRuleDbObject> allSplitRules = new HashSet<>(savedFundingPlan.getPendingSplitRules());
            allSplitRules.addAll(savedFundingPlan.getSplitRules());
            for (SplitRuleDbObject splitRule : allSplitRules) {
                // Both the id and the owner must match, so a manager cannot switch auto-fund for a
                // member.
                if (splitRule.getId().equals(splitRuleId) && splitRule.getAccount().equals(accountDbObject)) {
                    splitRule.setAutoFund(autoFund);
                    session.update(splitRule);
                }
            }

            return null;
        });
    }

    /**
     * Marks the caller's own APPROVED active rule with this id as REQUESTING_REMOVAL; the rule
     * stays on the plan, and rules in any other status are left as they are.
     */
    public void requestSplitRuleRemoval(final Account account, final String fundingPlanId, final String splitRuleId) {
        execute(Void.class, session -> {
            final AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
            final FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);
            for (SplitRuleDbObject splitRule : savedFundingPlan.getSplitRules()) {
                if (splitRule.getId().equals(splitRuleId) &&
                        splitRule.getAccount().equals(accountDbObject) &&
                        splitRule.getStatus() == SplitRuleStatusEnum.APPROVED) {
                    splitRule.setStatus(SplitRuleStatusEnum.REQUESTING_REMOVAL);
                    session.update(splitRule);
                }
            }

            return null;
        });
    }

    /**
     * Returns the plan and the instance with invoiceId when that instance is in PAYOUT_INITIATED;
     * otherwise null. No account check is made.
     */
    public Pair<FundingPlan, FundingInstance> readFundingDataForNextInvoiceGeneration(final String invoiceId) {
        return execute(Pair.class, session -> {
            final FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) session.createQuery(
                    "select distinct fp from " + FundingPlanDbObject.class.getSimpleName() + " fp "
                            + "inner join fp.fundingInstances fi "
                            + "where fi.id = :id and fi.status = :status")
                                                                                         .setParameter("id", invoiceId)
                                                                                         .setParameter("status",
                                                                                                       FundingInstanceStatusDbEnum.PAYOUT_INITIATED)
                                                                                         .uniqueResult();

            // No plan is found when the instance id is unknown or its status is not
            // PAYOUT_INITIATED.
            if (fundingPlanDbObject == null) {
                return null;
            }

            FundingInstanceDbObject fundingInstanceDbo = null;
            // The matching instance is picked from the loaded plan's collection so both parts of
            // the pair come from the same plan object.
            for (FundingInstanceDbObject fundingInstanceDbObject : fundingPlanDbObject.getFundingInstances()) {
                if (fundingInstanceDbObject.getId().equals(invoiceId)) {
                    fundingInstanceDbo = fundingInstanceDbObject;
                    break;
                }
            }

            if (fundingInstanceDbo == null) {
                // Shouldn't happen
                return null;
            }

            return ImmutablePair.of(
                    mapper.map(fundingPlanDbObject, FundingPlan.class),
                    mapper.map(fundingInstanceDbo, FundingInstance.class));
        });
    }

    /**
     * Selects the plan's single current invoice: an instance that is ACTIVE, ON_HOLD, FUNDING or
     * FUNDED. Callers use uniqueResult, so no match gives null and more than one match makes
     * Hibernate throw.
     */
    private Query getCurrentInvoiceQuery(Session session, String billId) {
        Query currentInvoiceQuery = session.createQuery(
                "select fi from " + FundingPlanDbObject.class.getSimpleName() + " fp "
                        + "left outer join fp.fundingInstances fi "
                        + "where fp.id = :id"
                        + " and (fi.status = :status or fi.status = :other_status or"
                        + " fi.status = :additional_status or fi.status = :another_status)")
                .setParameter("id", billId)
                .setParameter("status", FundingInstanceStatusDbEnum.ACTIVE)
                .setParameter("other_status", FundingInstanceStatusDbEnum.ON_HOLD)
                .setParameter("additional_status", FundingInstanceStatusDbEnum.FUNDING)
                .setParameter("another_status", FundingInstanceStatusDbEnum.FUNDED);
        return currentInvoiceQuery;
    }

    /**
     * Returns the current invoice only when the account can see the plan; otherwise null.
     */
    public FundingInstance getCurrentInvoice(final Account domainAccount, final String billId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final AccountDbObject accountDbObject = (AccountDbObject) session.get(
                        AccountDbObject.class, domainAccount.getId());
                if (getOneFundingPlanWithAuthz(billId, session, accountDbObject) == null) {
                    return null;
                }
                final FundingInstanceDbObject fundingInstanceDbObject =
                        (FundingInstanceDbObject) getCurrentInvoiceQuery(session, billId).uniqueResult();
                return mapper.map(fundingInstanceDbObject, FundingInstance.class);
            }
        }.execute(FundingInstance.class);
    }

    /**
     * Same lookup as the other overload but with no account check.
     */
    public FundingInstance getCurrentInvoice(final String billId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final FundingInstanceDbObject fundingInstanceDbObject =
                        (FundingInstanceDbObject) getCurrentInvoiceQuery(session, billId).uniqueResult();
                return mapper.map(fundingInstanceDbObject, FundingInstance.class);
            }
        }.execute(FundingInstance.class);
    }

    /**
     * Replaces a funding instance's split rules with fresh copies of the plan's active rules; no
     * payment reconciliation happens here, unlike activateFundingPlan.
     */
    public void copySplitRulesToFundingInstance(final Account account, final String billId,
                                                final String fundingInstanceId) {
        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) session.get(FundingPlanDbObject.class,
                                                                                                  billId);
                final FundingInstanceDbObject fundingInstanceDbObject = (FundingInstanceDbObject) session.get(
                        FundingInstanceDbObject.class,
                        fundingInstanceId);
                // The old rules are cleared first, so an empty plan rule set leaves the instance
                // with none.
                fundingInstanceDbObject.getSplitRules().clear();
                for (SplitRuleDbObject splitRule : fundingPlanDbObject.getSplitRules()) {
                    fundingInstanceDbObject.getSplitRules().add(splitRule.copy());
                }
                session.update(fundingInstanceDbObject);
                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Appends a mapped image to a plan the account can see.
     */
    public void addImage(Account account, String fundingPlanId, final S3Image image) {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                AccountDbObject accountDbObject = (AccountDbObject) session.get(
                        AccountDbObject.class, account.getId());
                FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

                S3ImageDbObject imageDbObject = mapper.map(image, S3ImageDbObject.class);
                savedFundingPlan.getImages().add(imageDbObject);
                session.update(savedFundingPlan);

                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Removes the first image with the given name from a plan the account can see; an unknown name
     * changes nothing.
     */
    public void deleteImage(Account account, String fundingPlanId, final String imageName) {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                AccountDbObject accountDbObject = (AccountDbObject) session.get(
                        AccountDbObject.class, account.getId());
                FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(fundingPlanId, session, accountDbObject);

                S3ImageDbObject toRemove = null;
                for (S3ImageDbObject image : savedFundingPlan.getImages()) {
                    if (image.getImageName().equals(imageName)) {
                        toRemove = image;
                        break;
                    }
                }
                if (toRemove != null) {
                    savedFundingPlan.getImages().remove(toRemove);
                    session.update(savedFundingPlan);
                }

                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Returns the activity log of a plan the account can see.
     */
    public Set<Activity> getActivities(Account account, String fundingPlanId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                AccountDbObject accountDbObject = (AccountDbObject) session.get(
                        AccountDbObject.class, account.getId());
                final FundingPlanDbObject savedFundingPlan = getOneFundingPlanWithAuthz(
                        fundingPlanId,
                        session,
                        accountDbObject);

                // The activities collection is loaded while the session is still open, so the
                // mapper can read it afterwards.
                Hibernate.initialize(savedFundingPlan.getActivities());

                Set<Activity> activities = new HashSet<>();
                mapper.mapAsCollection(savedFundingPlan.getActivities(), activities, Activity.class);
                return activities;
            }
        }.execute(Set.class);
    }

    /**
     * Appends a timestamped activity to a plan by id with no account check; an unknown plan id is
     * ignored.
     */
    public void createActivity(final String billId, final String message) {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final FundingPlanDbObject savedFundingPlan = (FundingPlanDbObject) session.get(
                        FundingPlanDbObject.class,
                        billId);

                if (savedFundingPlan != null) {
                    final ActivityDbObject activity = new ActivityDbObject();
                    activity.setCreatedTimestamp(DateTimeUtil.nowUtc().getMillis());
                    activity.setMessage(message);
                    // The activity is saved first and then linked to the plan.
                    session.save(activity);

                    savedFundingPlan.getActivities().add(activity);
                }

                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Looks up the USD fee for a payment type as a wrapper of its own, so getFeeForPaymentType can
     * run it through execute while getFeeAsMicros calls customCode inside an existing session. A
     * null payment type or a missing fee row gives null.
     */
    private class FeeForPaymentType implements HibernateTransactionWrapper {

        private PaymentTypeEnum paymentType;

        FeeForPaymentType(final PaymentTypeEnum paymentType) {
            this.paymentType = paymentType;
        }

        @Override
        public Money customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
            if (paymentType == null) {
                return null;
            }

            // The domain payment type is mapped back to its database enum for the query, and
            // uniqueResult expects at most one USD fee per type.
            FeeDbObject fee = (FeeDbObject) session.createQuery(
                    "from " + FeeDbObject.class.getSimpleName() + " f " +
                            "where f.paymentType = :paymentType " +
                            "and f.amountInMicros.currency = :currency")
                    .setParameter("paymentType", mapper.map(paymentType, PaymentTypeDbEnum.class))
                    .setParameter("currency", CurrencyDbEnum.USD)
                    .uniqueResult();

            if (fee == null) {
                return null;
            }

            return mapper.map(fee.getAmountInMicros(), Money.class);
        }
    }

    /**
     * Public entry point that runs the fee lookup on its own.
     */
    public Money getFeeForPaymentType(final PaymentTypeEnum paymentType) {
        return new FeeForPaymentType(paymentType).execute(Money.class);
    }

    /**
     * Groups the account's upcoming ACTIVE funding instances by plan, using the upcoming-bills
     * query.
     */
    public Map<FundingPlan, List<FundingInstance>> getUpcomingFundingInstances(final Account account) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final AccountDbObject accountDbObject = (AccountDbObject) session.get(
                        AccountDbObject.class, account.getId());
                final Iterator<FundingInstanceDbObject> iterator = session.createQuery(AUTHORIZED_UPCOMING_BILLS_QUERY_STRING)
                        .setParameter("account", accountDbObject)
                        .setParameter("currentTime", DateTimeUtil.nowUtc().getMillis())
                        .setParameter("status", FundingInstanceStatusDbEnum.ACTIVE)
                        .iterate();

                final Map<FundingPlan, List<FundingInstance>> planToInstances = new HashMap<>();
                while (iterator.hasNext()) {
                    final FundingInstanceDbObject fundingInstance = iterator.next();
                    // Each instance's owning plan is fetched with a separate query through the
                    // plan's instance collection.
                    final FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) session.createQuery(
                            "select fp from " + FundingPlanDbObject.class.getSimpleName() + " fp "
                                    + "left outer join fp.fundingInstances fi "
                                    + "where fi.id = :fiId")
                            .setParameter("fiId", fundingInstance.getId())
                            .uniqueResult();

                    final FundingPlan fundingPlan = mapper.map(fundingPlanDbObject, FundingPlan.class);
                    // The mapped plan is the map key, and a list is created the first time a plan
                    // is seen.
                    if (!planToInstances.containsKey(fundingPlan)) {
                        planToInstances.put(fundingPlan, new ArrayList<>());
                    }
                    planToInstances.get(fundingPlan).add(mapper.map(fundingInstance, FundingInstance.class));
                }

                return planToInstances;
            }
        }.execute(Map.class);
    }

    /**
     * Finds the plan that owns the funding instance, sets its payment type to ACH whatever it was
     * before, and returns the plan's name.
     */
    public String changeFundingPlanFromAchPaperToAch(final String fundingInstanceId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final FundingPlanDbObject fundingPlan = (FundingPlanDbObject) session.createQuery(
                        "select fp from " + FundingPlanDbObject.class.getSimpleName() + " fp "
                                + "inner join fp.fundingInstances fi "
                                + "where fi.id = :fiId")
                        .setParameter("fiId", fundingInstanceId)
                        .uniqueResult();

                fundingPlan.setPaymentType(PaymentTypeDbEnum.ACH);
                session.update(fundingPlan);

                return fundingPlan.getName();
            }
        }.execute(String.class);
    }

    /**
     * Returns the manager of the plan that owns the given funding instance, mapped to a domain
     * Account.
     */
    public Account getManager(final String fundingInstanceId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final FundingPlanDbObject fundingPlan = (FundingPlanDbObject) session.createQuery(
                        "select fp from " + FundingPlanDbObject.class.getSimpleName() + " fp "
                                + "inner join fp.fundingInstances fi "
                                + "where fi.id = :fiId")
                        .setParameter("fiId", fundingInstanceId)
                        .uniqueResult();

                return mapper.map(fundingPlan.getManager(), Account.class);
            }
        }.execute(Account.class);
    }

    /**
     * Net settled money paid into a split rule by the account: settled payments into it minus
     * settled payments out of it. Example: in 30,000,000 and 20,000,000, out 10,000,000 gives
     * 40,000,000 micros, reported in USD.
     */
    public Money getPaymentSoFarForSplitRule(final String accountId, final String splitRuleId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, accountId);

                List<PaymentDbObject> payments = session.createQuery(
                        "select p from " + PaymentDbObject.class.getSimpleName() + " p "
                                + "where p.owningAccount = :account and "
                                + "p.sourceSplitRule.id = :splitRuleId and "
                                + "p.status = :status")
                        .setParameter("account", accountDbObject)
                        .setParameter("splitRuleId", splitRuleId)
                        .setParameter("status", PaymentDbObject.Status.SETTLED)
                        .list();
                long sourceSum = 0;
                for (PaymentDbObject payment : payments) {
                    sourceSum += payment.getAmount().getAmountAsMicros();
                }

                payments = session.createQuery(
                        "select p from " + PaymentDbObject.class.getSimpleName() + " p "
                                + "where p.owningAccount = :account and "
                                + "p.payToSplitRule.id = :splitRuleId and "
                                + "p.status = :status")
                        .setParameter("account", accountDbObject)
                        .setParameter("splitRuleId", splitRuleId)
                        .setParameter("status", PaymentDbObject.Status.SETTLED)
                        .list();
                long destSum = 0;
                for (PaymentDbObject payment : payments) {
                    destSum += payment.getAmount().getAmountAsMicros();
                }

                return new Money(destSum - sourceSum, CurrencyEnum.USD);
            }
        }.execute(Money.class);
    }

    /**
     * Attaches the instrument to the split rule when accountId is the rule's holder or, if the
     * rule has no account, the account its invitation was sent to; any other caller leaves the
     * rule unchanged without an error.
     */
    public void addSplitRuleInstrument(final String accountId, final String splitRuleId, final Instrument foundInstrument) {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                final SplitRuleDbObject splitRule = (SplitRuleDbObject) session.get(SplitRuleDbObject.class, splitRuleId);
                // An account on the rule takes precedence; the invitation is consulted only when
                // the account is null.
                if (splitRule.getAccount() != null) {
                    if (accountId.equals(splitRule.getAccount().getId())) {
                        splitRule.setInstrument(foundInstrument.toInstrumentDbObject());
                        session.update(splitRule);
                    }
                } else if (splitRule.getInvitation() != null && splitRule.getInvitation().getToAccount() != null) {
                    if (accountId.equals(splitRule.getInvitation().getToAccount().getId())) {
                        splitRule.setInstrument(foundInstrument.toInstrumentDbObject());
                        session.update(splitRule);
                    }
                }

                return null;
            }
        }.execute(Void.class);
    }
}
