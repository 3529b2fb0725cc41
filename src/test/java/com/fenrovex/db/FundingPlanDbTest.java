/*
 * Walks funding plans through their status life cycle on the real database, with accounts made by
 * AccountDbTest.newAccount. A bill split between two accounts goes from DRAFT, with pending rules
 * only its manager sees, to PENDING, to ACTIVE once the other member accepts, to DELETED, and its
 * current invoice follows from ON_HOLD to ACTIVE to none. Moves made by the wrong account or out
 * of order must raise UnauthorizedException, and a second fun fund for one manager is refused.
 */
package com.fenrovex.db;

import static com.fenrovex.db.AccountDbTest.newAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.FundingPlanDao;
import com.fenrovex.db.dao.PaymentDao;
import com.fenrovex.db.dao.SessionDao;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.AccountDbServiceLocalClient;
import com.fenrovex.db.service.FundingPlanDbService;
import com.fenrovex.db.service.FundingPlanDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingInstanceStatusEnum;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.FundingPlanStatusEnum;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.domain.common.SplitRuleStatusEnum;
import com.fenrovex.session.service.impl.SessionUtils;

import java.time.Clock;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;

public class FundingPlanDbTest {

    private final AccountDbService accounts = new AccountDbServiceLocalClient(new AccountDao());
    private final FundingInstanceDao instances = new FundingInstanceDao();
    /**
     * The plan service and the PaymentDao inside it share one FundingInstanceDao, and the session
     * DAO runs on the system UTC clock.
     */
    private final FundingPlanDbService plans = new FundingPlanDbServiceLocalClient(
            new FundingPlanDao(null, new PaymentDao(new SessionDao(new SessionUtils(Clock.systemUTC())), instances)),
            instances);

    @Test
    public void aBillWithSplitRulesMovesFromDraftThroughPendingToActiveAndDeleted() {
        Account ann = newAccount(accounts, "Ann", "Manager");
        Account bob = newAccount(accounts, "Bob", "Member");
        Account cat = newAccount(accounts, "Cat", "Payee");
        FundingPlan plan = draft(ann);
        // Amounts are in micros: 100,000,000 micros is 100.0, which the invoice's amount due must
        // repeat.
        plan.setAmount(new Money(100000000L));
        plan.setRecipient(cat);
        String id = plans.createFundingPlan(ann, plan);

        // A new draft already has a current invoice, held ON_HOLD for the full amount.
        FundingInstance invoice = plans.getCurrentInvoice(ann, id);
        assertEquals(FundingInstanceStatusEnum.ON_HOLD, invoice.getStatus());
        assertEquals(100000000L, invoice.getAmountDue().getAmountAsMicros().longValue());

        // Shares of 60 and 40 percent; splitRule sets each amount to percent × 1,000,000 micros,
        // e.g. 60 gives 60,000,000.
        plans.createPendingSplitRule(ann, id, splitRule(ann, 60));
        SplitRule bobsRule = plans.createPendingSplitRule(ann, id, splitRule(bob, 40));
        assertEquals(SplitRuleStatusEnum.PENDING, bobsRule.getStatus());
        assertEquals(2, plans.getPendingSplitRules(ann, id).size());
        // Only the manager may add split rules, so bob's own attempt is refused.
        assertUnauthorized(() -> plans.createPendingSplitRule(bob, id, splitRule(bob, 10)));
        // a draft is seen by its manager only
        assertTrue(ids(plans.readFundingPlans(ann)).contains(id));
        assertFalse(ids(plans.readFundingPlans(bob)).contains(id));

        // A draft cannot be edited straight to ACTIVE; it must first become PENDING, and even then
        // the manager cannot make it ACTIVE by editing.
        assertUnauthorized(() -> plans.updateFundingPlan(ann, id, edit(FundingPlanStatusEnum.ACTIVE)));
        plans.updateFundingPlan(ann, id, edit(FundingPlanStatusEnum.PENDING));
        // Once pending, bob can read the plan, with both rules still pending, and sees it in his
        // list.
        FundingPlan pending = plans.readFundingPlan(bob, id).get();
        assertEquals(FundingPlanStatusEnum.PENDING, pending.getStatus());
        assertEquals(2, pending.getPendingSplitRules().size());
        assertTrue(ids(plans.readFundingPlans(bob)).contains(id));
        assertUnauthorized(() -> plans.updateFundingPlan(ann, id, edit(FundingPlanStatusEnum.ACTIVE)));

        // Accepting bob's rule makes the plan ACTIVE: both rules move from pending to active and
        // the invoice becomes ACTIVE with both splits.
        assertTrue(plans.acceptSplitRule(bob, id, bobsRule.getId()));
        FundingPlan active = plans.readFundingPlan(ann, id).get();
        assertEquals(FundingPlanStatusEnum.ACTIVE, active.getStatus());
        assertEquals(2, active.getSplitRules().size());
        assertTrue(active.getPendingSplitRules().isEmpty());
        invoice = plans.getCurrentInvoice(ann, id);
        assertEquals(FundingInstanceStatusEnum.ACTIVE, invoice.getStatus());
        assertEquals(2, invoice.getSplitRules().size());

        // Deleting leaves no current invoice and drops the plan from the manager's list.
        plans.updateFundingPlan(ann, id, edit(FundingPlanStatusEnum.DELETED));
        assertNull(plans.getCurrentInvoice(ann, id));
        assertFalse(ids(plans.readFundingPlans(ann)).contains(id));
    }

    @Test
    public void anAccountBelongsToOneFunFundAtATime() {
        Account ann = newAccount(accounts, "Ann", "Saver");
        FundingPlan funFund = draft(ann);
        funFund.setIsFunFund(true);
        plans.createFundingPlan(ann, funFund);
        // Creating a fun fund again for the same manager is refused, leaving exactly one plan in
        // ann's list.
        assertUnauthorized(() -> plans.createFundingPlan(ann, funFund));
        assertEquals(1, plans.readFundingPlans(ann).size());
    }

    private static FundingPlan draft(Account manager) {
        FundingPlan plan = new FundingPlan();
        plan.setName("Plan " + UUID.randomUUID());
        plan.setStatus(FundingPlanStatusEnum.DRAFT);
        // Unique name per run and a start a week ahead.
        plan.setStartingTimestamp(DateTime.now().plusDays(7));
        plan.setManager(manager);
        return plan;
    }

    private static SplitRule splitRule(Account account, long percent) {
        SplitRule rule = new SplitRule();
        Account idOnly = new Account();
        idOnly.setId(account.getId());
        rule.setAccount(idOnly);
        rule.setPercentage((double) percent);
        rule.setAmount(new Money(percent * 1000000L));
        rule.setStatus(SplitRuleStatusEnum.PENDING);
        return rule;
    }

    /**
     * Carries only the new status, so an update changes nothing else.
     */
    private static FundingPlan edit(FundingPlanStatusEnum status) {
        FundingPlan edit = new FundingPlan();
        edit.setStatus(status);
        return edit;
    }

    /**
     * Passes only when the call throws UnauthorizedException; a normal return fails, and any other
     * exception fails the test.
     */
    private static void assertUnauthorized(Runnable call) {
        try {
            call.run();
            fail("expected UnauthorizedException");
        } catch (UnauthorizedException expected) {
        }
    }

    private static Set<String> ids(Set<FundingPlan> plans) {
        return plans.stream().map(FundingPlan::getId).collect(Collectors.toSet());
    }
}
