/*
 * Drives the game engine end to end and reads back the profiles it stores. Tests sign up a real
 * user with an approved device, put trigger messages on the game queue, and start the engine on a
 * daemon thread. They then poll the queue's state file until no message is left and compare each
 * profile's points per badge family with an expected map. A second test handles a trigger on the
 * profile directly, stores it, and checks the families, points and timestamps that are read back.
 */
package com.fenrovex.glp.gamificationprofile.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrovex.account.service.AccountService;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.glp.badge.badges.BadgeFamilyFactory;
import com.fenrovex.glp.triggers.CreditCard_Use_Trigger;
import com.fenrovex.glp.triggers.Referral_To_Eligible_User_Trigger;
import com.fenrovex.glp2.core.BadgeFamilyState;
import com.fenrovex.glp2.core.GamificationDao;
import com.fenrovex.glp2.core.UserGameProfile;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.impl.NotificationServiceImpl;
import com.fenrovex.quartz.Jobs;
import com.fenrovex.session.Users;
import com.fenrovex.sqs.SqsClient;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Test;

/** The game engine on the game queue (the SQS stand-in) and the game profiles it keeps in the database. */
public class GameEngineTest {

    private static Account newAccount() {
        // The device approval uses the new user's own session; the account is then read fresh from
        // AccountDao.
        PrincipalEntity user = Users.signUp();
        Users.get(AccountService.class).createApprovedDevice(user.getSession().getSessionId(), "phone");
        return new AccountDao().readAccountFromId(user.getAccount().getId()).get();
    }

    /** Points per badge family of the account's stored profile. */
    private static Map<String, Integer> points(UserGameProfile profile) {
        // A TreeMap orders the families by name, so two maps compare equal whatever order the
        // profile lists its states in.
        Map<String, Integer> points = new TreeMap<>();
        for (BadgeFamilyState state : profile.getState()) {
            points.put(state.getBadgeFamily().getBadgeFamilyName(), state.getCondition().getValue());
        }
        return points;
    }

    /**
     * The expected map for a profile where only the point family has gained anything.
     */
    private static Map<String, Integer> points(int pointBadges) {
        Map<String, Integer> points = new TreeMap<>();
        points.put("PointBadges_Systemic", pointBadges);
        points.put("ReferrerBadges_Systemic", 0);
        points.put("ResponsibillerBadges_Systemic", 0);
        return points;
    }

    private static void awaitEmptyQueue() throws Exception {
        // Polls at most 60 times, one second apart, so a stuck queue fails the test after about a
        // minute.
        for (int i = 0; i < 60; i++) {
            // The state file is parsed again on each pass; any "body=" in the map's string form
            // counts as a message still waiting.
            if (!new ObjectMapper().readValue(new File("local/stubs/state/sqs.json"), Map.class).toString().contains("body=")) {
                return;
            }
            Thread.sleep(1000);
        }
        throw new AssertionError("the game queue still holds messages");
    }

    @Test
    public void queuedTriggersAreHandledOnceEachAndTheSecondCardUseEarnsBronze() throws Exception {
        Account account = newAccount();
        AccountPublicView me = AccountPublicView.fromAccount(account);
        SqsClient queue = new SqsClient();
        // Two card uses of 2,500,000 micros each; only the second reaches a badge.
        queue.sendGameMessage(new CreditCard_Use_Trigger(me, new Money(2500000L)).getTrigger().toString());
        queue.sendGameMessage(new CreditCard_Use_Trigger(me, new Money(2500000L)).getTrigger().toString());
        // a household and no fun fund: one point for the referral, then acked
        queue.sendGameMessage(new Referral_To_Eligible_User_Trigger(me, "CODE1", new HouseholdDto().setId(UUID.randomUUID().toString())).getTrigger().toString());

        // A daemon thread does not keep the JVM alive after the test ends, and the engine is never
        // stopped.
        Thread engine = new Thread(new GameEngineThread());
        engine.setDaemon(true);
        engine.start();
        awaitEmptyQueue();

        // 11 points is 5 + 5 for the two card uses plus 1 for the referral.
        assertEquals(points(11), points(new GamificationDao().getProfile(account)));
        // Exactly one gamification notification is stored for the account: the badge from the
        // second card use.
        assertEquals(Arrays.asList("Earned:Bronze Bling"), Jobs.query("select message from NotificationDBO where account.id = :id and messageType = :type",
                "id", account.getId(), "type", NotificationService.messageType.GAMIFICATION));
    }

    @Test
    public void aStoredProfileIsReadBackWithItsFamiliesAndPoints() throws Exception {
        Account account = newAccount();
        GamificationDao dao = new GamificationDao();
        // A fresh account's profile starts at 0 in all three families.
        UserGameProfile created = dao.getProfile(account);
        assertEquals(points(0), points(created));
        // The trigger is handled without the queue, and updateProfile then writes the 5 points.
        created.iHandle(new CreditCard_Use_Trigger(AccountPublicView.fromAccount(account), new Money(1000000L)).getTrigger(), new NotificationServiceImpl());
        dao.updateProfile(created);

        UserGameProfile loaded = dao.getProfile(account);
        assertEquals(account.getId(), loaded.getAccount().getId());
        assertEquals(points(5), points(loaded));
        for (BadgeFamilyState state : loaded.getState()) {
            assertEquals(BadgeFamilyState.Type.STATUS, state.getCondition().getType());
            if (state.getCondition().getValue() == 5) {
                assertSame(BadgeFamilyFactory.getPointBadges_Systemic(), state.getBadgeFamily());
                // This relies on the created profile listing the point family first; its timestamp
                // must survive storage to the millisecond.
                assertEquals(created.getState().get(0).getCondition().getLasttouched().getMillis(), state.getCondition().getLasttouched().getMillis());
            }
        }
    }
}
