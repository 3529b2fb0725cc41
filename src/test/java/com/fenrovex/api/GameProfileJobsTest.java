/*
 * Checks the game-profile endpoints against one signed-up account. The full profile has to echo
 * the caller and embed exactly the status and badge lists that their own endpoints serve. The
 * badge and status families come back in a fixed order with fixed levels. Posting a social share
 * prints a line and leaves the profile unchanged.
 */
package com.fenrovex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrovex.api.RestServer.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game-profile jobs of GameProfileWebService through the running REST server, for an account
 * signed up through it. The profile service answers from its sample badge families.
 */
public class GameProfileJobsTest {

    /**
     * Signed up once before all tests and shared by them, so every test reads the same account's
     * profile.
     */
    private static User user;

    @BeforeClass
    public static void startServerAndSignUp() throws Exception {
        RestServer.start();
        user = User.signUp("Gus");
    }

    @Test
    public void theWholeProfileIsTheCallersWithTheLevelOfItsStatusBadges() {
        final Map<?, ?> profile = user.getMap("/gameprofile/everything");
        final Map<?, ?> me = (Map<?, ?>) profile.get("me");
        assertEquals(user.account.get("id"), me.get("id"));
        assertEquals("Gus T", me.get("displayName"));
        // The profile's level and the caller's status both read GOLD, the last level listed in the
        // first status family below.
        assertEquals("GOLD", profile.get("myLevel"));
        assertEquals("GOLD", me.get("status"));
        // Comparing against the separate endpoints ties the aggregate profile to them rather than
        // to literal values.
        assertEquals(user.getList("/gameprofile/status"), profile.get("statusBadgeFamilies"));
        assertEquals(user.getList("/gameprofile/badges"), profile.get("otherBadges"));
    }

    @Test
    public void theBadgesAreTheDailyFamilies() {
        final List<?> families = user.getList("/gameprofile/badges");
        assertEquals(Arrays.asList("NODRAMA", "Responsibiller", "Sharer"), names(families));
        assertEquals(Arrays.asList("DAY", "WEEK", "MONTH"), levels(families.get(2)));
    }

    @Test
    public void theStatusIsTheThreeStatusFamilies() {
        final List<?> families = user.getList("/gameprofile/status");
        assertEquals(Arrays.asList("REFERER", "SOCIALFamily", "RESPONSIBILLERFamily"), names(families));
        assertEquals(Arrays.asList("BRONZE", "SILVER", "GOLD"), levels(families.get(0)));
    }

    @Test
    public void aSocialShareReachesTheProfileServiceAndLeavesTheProfileAsItWas() {
        final Map<?, ?> before = user.getMap("/gameprofile/everything");
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // System.out is swapped for an autoflushing buffer only around the post, and it is
        // restored in finally so a failed assertion does not leave later output captured.
        System.setOut(new PrintStream(printed, true));
        try {
            // The shared URL travels percent-encoded in the path, and the printed line checked
            // below must show it decoded.
            assertEquals(204, user.post("/gameprofile/socialshare/https%3A%2F%2Fsocial.example%2Fpost1", "").getStatus());
        } finally {
            System.setOut(out);
        }
        final String line = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(line, line.contains("https://social.example/post1\tAccountPublicView{id=" + user.account.get("id")));
        assertEquals(before, user.getMap("/gameprofile/everything"));
    }

    /**
     * Both helpers walk the JSON families as plain maps and lists, and collect either each
     * family's badgefamily name or each badge's level, in order.
     */
    private static List<Object> names(final List<?> families) {
        final List<Object> names = new ArrayList<>();
        for (final Object family : families) {
            names.add(((Map<?, ?>) family).get("badgefamily"));
        }
        return names;
    }

    private static List<Object> levels(final Object family) {
        final List<Object> levels = new ArrayList<>();
        for (final Object badge : (List<?>) ((Map<?, ?>) family).get("badges")) {
            levels.add(((Map<?, ?>) badge).get("level"));
        }
        return levels;
    }
}
