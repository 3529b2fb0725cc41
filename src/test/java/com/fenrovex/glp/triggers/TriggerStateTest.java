/*
 * Runs UserGameProfile.iHandle without a database, on profiles built from stored-state objects the
 * way the engine loads them. Every badge family from the factory gets a state of the same type,
 * value and last-touched time. Each trigger first goes through its string form, as the queue
 * carries it. A dynamic proxy stands in for the notification service and records the badge names
 * sent. The tests check that iHandle returns true only when a trigger earns a new badge, and that
 * a DAILIES count restarts after a day.
 */
package com.fenrovex.glp.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.glp.badge.badges.BadgeFamily;
import com.fenrovex.glp.badge.badges.BadgeFamilyFactory;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp2.core.BadgeFamilyState;
import com.fenrovex.glp2.core.BadgeFamilyStateDbObject;
import com.fenrovex.glp2.core.UserGameProfile;
import com.fenrovex.glp2.core.UserGameProfileDbObject;
import com.fenrovex.notification.service.NotificationService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;

public class TriggerStateTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final String id = UUID.randomUUID().toString();
    /**
     * A new random id for each test's account, so the profiles of different tests never share an
     * account.
     */
    private final AccountPublicView me = new AccountPublicView(id, null, "Player", null);
    private final List<String> sent = new ArrayList<>();
    /**
     * Every NotificationService call on the proxy records its second argument, which the tests
     * read as the badge name, and returns null.
     */
    private final NotificationService ns = (NotificationService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {NotificationService.class}, (proxy, method, args) -> {
                sent.add((String) args[1]);
                return null;
            });

    private BadgeFamilyStateDbObject stored(BadgeFamilyState.Type type, int value, long lasttouched) {
        BadgeFamilyStateDbObject dbo = new BadgeFamilyStateDbObject();
        AccountDbObject account = new AccountDbObject();
        account.setId(id);
        dbo.setAccount(account);
        dbo.setType(type);
        dbo.setValue(value);
        dbo.setLasttouched(lasttouched);
        return dbo;
    }

    /** Loads the profile as the engine does, each stored state naming its systemic family. */
    private UserGameProfile profile(BadgeFamilyState.Type type, int value, long lasttouched) {
        UserGameProfileDbObject ugpdbo = new UserGameProfileDbObject();
        // The profile's account comes from a throwaway stored state, so it carries the same id as
        // every family state.
        ugpdbo.setAccount(stored(type, value, lasttouched).getAccount());
        List<BadgeFamilyStateDbObject> states = new ArrayList<>();
        // The states follow the factory's family order, and value() indexes by that order: 0, 1
        // and 2 below are positions, not names.
        for (BadgeFamily family : BadgeFamilyFactory.getBadgeFamilies()) {
            BadgeFamilyStateDbObject state = stored(type, value, lasttouched);
            state.setBadgeFamily(family.toDbObject());
            states.add(state);
        }
        ugpdbo.setState(states);
        return UserGameProfile.fromDBO(ugpdbo);
    }

    /** The trigger as the game queue carries it. */
    private Trigger queued(Trigger t) {
        // Converting to a string and parsing it back tests the trigger as the engine receives it.
        return Trigger.fromString(t.toString());
    }

    private static int value(UserGameProfile ugp, int family) {
        return ugp.getState().get(family).getCondition().getValue();
    }

    @Test
    public void aTriggerAddsItsRuleValuesAndReportsOnlyANewBadge() {
        UserGameProfile ugp = profile(BadgeFamilyState.Type.STATUS, 0, 0L);
        Trigger cardUse = queued(new CreditCard_Use_Trigger(me, new Money(2500000L)).getTrigger());
        assertEquals(GameTrigger.CREDITCARD_USE, cardUse.getType());
        assertEquals(id, cardUse.getAccount().getId());

        // The first card use adds 5 and earns no badge; the second reaches 10 and returns true.
        // The other two families stay at 0.
        assertFalse(ugp.iHandle(cardUse, ns));
        assertEquals(5, value(ugp, 0));
        assertTrue(ugp.iHandle(cardUse, ns));
        assertEquals(10, value(ugp, 0));
        assertEquals(0, value(ugp, 1));
        assertEquals(0, value(ugp, 2));

        // A login adds nothing, and the family's last-touched time must not move either.
        long touched = ugp.getState().get(0).getCondition().getLasttouched().getMillis();
        assertFalse(ugp.iHandle(queued(new Login_Trigger(me, new DateTime()).getTrigger()), ns));
        assertEquals(10, value(ugp, 0));
        assertEquals(touched, ugp.getState().get(0).getCondition().getLasttouched().getMillis());

        // A referral adds 1 to family 0 (10 → 11) and leaves family 2 at 0.
        assertFalse(ugp.iHandle(queued(new Referral_To_Eligible_User_Trigger(me, "CODE1", new HouseholdDto().setId("house-" + id)).getTrigger()), ns));
        assertEquals(11, value(ugp, 0));
        assertEquals(0, value(ugp, 2));

        // Prefunding gives family 1 its first point and a badge; the proxy has then recorded both
        // badge names, in the order they were earned.
        assertTrue(ugp.iHandle(queued(new Prefunded_Trigger(me).getTrigger()), ns));
        assertEquals(1, value(ugp, 1));
        assertEquals(Arrays.asList("Bronze Bling", "Bronze Sensibill"), sent);
    }

    @Test
    public void aDailyCountRestartsOnceADayHasPassed() {
        long now = System.currentTimeMillis();
        Trigger cardUse = queued(new CreditCard_Use_Trigger(me, new Money(1000000L)).getTrigger());

        // A count last touched two days ago restarts: the card use gives 5, not 8 + 5, and no
        // badge, and the last-touched time moves to now.
        UserGameProfile stale = profile(BadgeFamilyState.Type.DAILIES, 8, now - 2 * DAY);
        assertFalse(stale.iHandle(cardUse, ns));
        assertEquals(5, value(stale, 0));
        assertTrue(stale.getState().get(0).getCondition().getLasttouched().getMillis() >= now);

        // Touched one minute short of a day ago, the count carries on to 8 + 5 = 13 and earns the
        // badge.
        UserGameProfile fresh = profile(BadgeFamilyState.Type.DAILIES, 8, now - DAY + 60000);
        assertTrue(fresh.iHandle(cardUse, ns));
        assertEquals(13, value(fresh, 0));
        assertEquals(Arrays.asList("Bronze Bling"), sent);
    }
}
