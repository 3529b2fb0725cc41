/*
 * Checks three parts of the gamification rules: the systemic badge families from
 * BadgeFamilyFactory and whether they match BadgeRule's level table, the period, point function
 * and CSV export of every Rules constant, and how GamificationProfileDto ranks a profile from its
 * owned status badges. The profile service then copies that rank onto an account view. Each test
 * stands alone. The private helpers turn a point count, a rule or a set of badge flags into the
 * value a test compares.
 */
package com.fenrovex.glp.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.common.gamification.StatusBadgeLW;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.glp.badge.badges.BadgeFamily;
import com.fenrovex.glp.badge.badges.BadgeFamilyFactory;
import com.fenrovex.glp.gamificationprofile.service.impl.GameificationProfileServiceImpl;
import com.fenrovex.glp.rules.pointfunctions.DailyConstantPointFunction;
import com.fenrovex.glp.rules.pointfunctions.MonthlyConstantPointFunction;
import com.fenrovex.glp.rules.pointfunctions.SystemicPointFunction;
import com.fenrovex.glp2.core.BadgeFamilyState;
import com.fenrovex.glp2.core.GamificationProfileDto;
import com.fenrovex.quartz.gamification.BadgeRule;
import com.fenrovex.quartz.gamification.gameprofileUpdateDto.statusbadges;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GameRulesTest {

    /**
     * Builds a STATUS condition with the given points and 0L as the last value, and returns the
     * status level of the badge the family picks for it, so a test can probe a threshold with one
     * call.
     */
    private static Status.Level levelAt(BadgeFamily family, int points) {
        return family.getBadge(new BadgeFamilyState.Condition(BadgeFamilyState.Type.STATUS, points, 0L)).getStatuslevel();
    }

    @Test
    public void systemicFamiliesGiveTheHighestBadgeTheirPointsReach() {
        List<BadgeFamily> families = BadgeFamilyFactory.getBadgeFamilies();
        // Only the first three families are checked, and their order matters: points, then
        // responsibiller, then recommender.
        assertEquals(Arrays.asList(BadgeFamily.Type.POINTS, BadgeFamily.Type.RESPONSIBILLER, BadgeFamily.Type.RECOMMENDER),
                Arrays.asList(families.get(0).getType(), families.get(1).getType(), families.get(2).getType()));

        BadgeFamily points = BadgeFamilyFactory.getPointBadges_Systemic();
        assertEquals(4, points.getOrderedBadges().size());
        // Worked thresholds: 0 and 9 give MEMBER, 10 gives BRONZE, 999 gives SILVER and 1000 gives
        // GOLD. So bronze starts at 10 and gold at 1000, and silver starts somewhere between them.
        assertEquals(Status.Level.MEMBER, levelAt(points, 0));
        assertEquals(Status.Level.MEMBER, levelAt(points, 9));
        assertEquals(Status.Level.BRONZE, levelAt(points, 10));
        assertEquals(Status.Level.SILVER, levelAt(points, 999));
        assertEquals(Status.Level.GOLD, levelAt(points, 1000));
        // 5000 points is far above the gold threshold and still lands on the gold badge, whose
        // display name is checked here.
        assertEquals("Gold Bling", points.getBadge(new BadgeFamilyState.Condition(BadgeFamilyState.Type.STATUS, 5000, 0L)).getDisplayName());

        // the families and the batch job's table must agree on every count
        Map<BadgeFamily, statusbadges> sameBadge = new HashMap<>();
        sameBadge.put(points, statusbadges.POINTS);
        sameBadge.put(BadgeFamilyFactory.getResponsibillerBadges_Systemic(), statusbadges.RESPONSIBILLER);
        // The referrer family pairs with the constant spelled REFERER, as the batch job's enum
        // names it.
        sameBadge.put(BadgeFamilyFactory.getReferrerBadges_Systemic(), statusbadges.REFERER);
        for (Map.Entry<BadgeFamily, statusbadges> e : sameBadge.entrySet()) {
            // Counts 0 through 1100 inclusive pass every threshold asserted above. Levels are
            // compared by name because the two sides return different level types, and the message
            // carries the family and count so a failure names the exact point value.
            for (int n = 0; n <= 1100; n++) {
                assertEquals(e.getValue() + " at " + n, BadgeRule.getMyLevel(e.getValue(), n).name(), levelAt(e.getKey(), n).name());
            }
        }
    }

    /**
     * Splits the header from CSSschema and the row from toCSS on commas, then zips them into a
     * column-to-value map. The limit of -1 keeps trailing empty fields, so "a,b," yields three
     * values instead of two and the counts still line up.
     */
    private static Map<String, String> columns(Rules r) {
        String[] names = r.rule.CSSschema().split(",", -1);
        String[] values = r.rule.toCSS().split(",", -1);
        // A value that itself contains a comma would shift every later column and fail this count
        // check.
        assertEquals(r + " columns", names.length, values.length);
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            out.put(names[i], values[i]);
        }
        return out;
    }

    @Test
    public void eachRuleCarriesThePointFunctionOfItsPeriod() {
        // The size of each group is pinned, so adding a rule to a group or removing one changes
        // these numbers.
        assertEquals(10, Rules.dailies().size());
        assertEquals(13, Rules.monthlies().size());
        assertEquals(23, Rules.normals().size());
        for (Rules r : Rules.values()) {
            // The period is the constant's name up to its first underscore, so DAILY_FACEBOOKSHARE
            // gives DAILY. A name with no underscore makes indexOf return -1, and substring then
            // throws.
            String period = r.name().substring(0, r.name().indexOf('_'));
            assertEquals(r.name(), period, r.rule.rt.name());
            // DAILY maps to DailyConstantPointFunction, MONTHLY to MonthlyConstantPointFunction
            // and any other type to SystemicPointFunction. The check compares classes exactly, so
            // a subclass would fail it.
            Class<?> pf = r.rule.rt == RuleType.DAILY ? DailyConstantPointFunction.class
                    : r.rule.rt == RuleType.MONTHLY ? MonthlyConstantPointFunction.class : SystemicPointFunction.class;
            assertEquals(r.name(), pf, r.rule.pf.getClass());
            assertEquals(r.name(), r.rule.rt.name(), columns(r).get("ruletype(enum)"));
        }

        Map<String, String> premium = columns(Rules.SYSTEMIC_REFERRAL_PREMIUM);
        assertEquals("5000", premium.get("threshold"));
        assertEquals("25", premium.get("events2threshold"));
        assertEquals("5000", premium.get("pointcap"));
        Map<String, String> facebook = columns(Rules.DAILY_FACEBOOKSHARE);
        assertEquals("1", facebook.get("threshold"));
        assertEquals("5", facebook.get("rewardpoints"));
        Map<String, String> roundup = columns(Rules.MONTHLY_ROUNDUP);
        assertEquals("5", roundup.get("threshold"));
        assertEquals("1", roundup.get("rewardpoints"));
        // The badges column lists space-separated threshold(name) pairs and ends with a trailing
        // space.
        assertEquals("1(Novice Referrer) 5(Referrer) 10(Expert Referrer) 365(Hero Referrer) ", columns(Rules.DAILY_REFERRAL).get("badges"));
        assertEquals("1(Daily Novice Referrer Streak) 5(Daily Referrer Streak) 10(Daily Expert Referrer Streak) 365(Daily Hero Referrer Streak) ",
                columns(Rules.DAILY_REFERRAL).get("streakbadges"));

        // These checks cover both sides: a rule accepts its own triggers, and it rejects a trigger
        // from another activity, as at 104 and 106.
        assertTrue(Rules.MONTHLY_REFERRAL_CONVERSION.rule.triggerQualifies(GameTrigger.REFERRAL_CONVERTED_PREMIUM));
        assertTrue(Rules.DAILY_ROUNDUP.rule.triggerQualifies(GameTrigger.ROUNDUP_RETIREMENT));
        assertFalse(Rules.DAILY_ROUNDUP.rule.triggerQualifies(GameTrigger.SHARE_FACEBOOK));
        assertTrue(Rules.SYSTEMIC_LEASE_SETUP.rule.triggerQualifies(GameTrigger.LEASE_SETUP));
        assertFalse("a split bill is not a lease", Rules.SYSTEMIC_LEASE_SETUP.rule.triggerQualifies(GameTrigger.BILL_SPLIT));
    }

    private static StatusBadgeLWFamily family(String name, boolean bronze, boolean silver, boolean gold) {
        // Builds one bronze, one silver and one gold badge under the same name. The tests treat
        // each badge's boolean flag as "owned".
        return new StatusBadgeLWFamily.Builder(name, null, "none")
                .add(new StatusBadgeLW(bronze, name, StatusBadgeLW.Level.BRONZE, "", ""))
                .add(new StatusBadgeLW(silver, name, StatusBadgeLW.Level.SILVER, "", ""))
                .add(new StatusBadgeLW(gold, name, StatusBadgeLW.Level.GOLD, "", ""))
                .build();
    }

    private static StatusBadgeLW.Level profileLevel(StatusBadgeLWFamily... families) {
        // Wraps the families in a GamificationProfileDto whose other two arguments are null and
        // returns the level it computes.
        return new GamificationProfileDto(null, Arrays.asList(families), null).getMyLevel();
    }

    @Test
    public void theProfileLevelIsTheBestOwnedStatusBadgeAndPlatinumTakesThreeGolds() {
        // Gold in all three families gives PLATINUM, while gold in only one gives GOLD (125).
        // Silver owned without bronze still gives SILVER (127), so the best owned badge counts
        // even without the lower ones. Owning nothing gives MEMBER (129).
        assertEquals(StatusBadgeLW.Level.PLATINUM,
                profileLevel(family("Bling", true, true, true), family("REFERER", true, true, true), family("Sensibill", true, true, true)));
        assertEquals(StatusBadgeLW.Level.GOLD,
                profileLevel(family("Bling", true, true, false), family("REFERER", true, false, false), family("Sensibill", true, true, true)));
        assertEquals(StatusBadgeLW.Level.SILVER, profileLevel(family("Bling", false, true, false), family("REFERER", true, false, false)));
        assertEquals(StatusBadgeLW.Level.BRONZE, profileLevel(family("REFERER", true, false, false)));
        assertEquals(StatusBadgeLW.Level.MEMBER, profileLevel(family("Bling", false, false, false)));

        AccountPublicViewDto bronze = new AccountPublicViewDto();
        // The anonymous subclass overrides getMyStatus to return one bronze-only family, so
        // getGamificationProfile works from that list. The test then reads the status it wrote
        // back onto the view object passed in.
        new GameificationProfileServiceImpl() {
            @Override
            public List<StatusBadgeLWFamily> getMyStatus(AccountPublicViewDto user) {
                return Arrays.asList(family("REFERER", true, false, false));
            }
        }.getGamificationProfile(bronze);
        assertEquals("the profile's status is its level", Status.Level.BRONZE, bronze.getStatus());
    }
}
