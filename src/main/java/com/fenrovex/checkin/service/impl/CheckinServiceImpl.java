package com.fenrovex.checkin.service.impl;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.fenrovex.utils.HmacSignature;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check-in values come from the starts of 5-second intervals. The current interval and the five
 * before it, 30 seconds in all, are accepted.
 */
public class CheckinServiceImpl implements CheckinService {

    private static final Logger LOG = LoggerFactory.getLogger(CheckinServiceImpl.class);

    @VisibleForTesting
    protected static final int VALID_CHECKIN_DURATION_IN_SECONDS = 30;

    @VisibleForTesting
    protected static final int INTERVAL_WINDOW_IN_SECONDS = 5;

    private final Clock CLOCK;

    @Inject
    public CheckinServiceImpl(Clock clock) {
        // All time comes from this clock, so the Clock binding decides what counts as now.
        this.CLOCK = clock;
    }

    @Override
    public List<String> getValidCheckins() {
        List<Long> milliIntervals =  getLastWindowOfTimestamps();
        ImmutableList.Builder<String> strings = new ImmutableList.Builder<>();
        for(Long timestamp : milliIntervals) {
            strings.add(getStringFromTimestamp(timestamp));
        }
        return strings.build();
    }

    @Override
    public String getCheckin() {
        Long currentIntervalMillis = getCurrentIntervalTimestamp();
        return getStringFromTimestamp(currentIntervalMillis);
    }

    @VisibleForTesting
    protected String getStringFromTimestamp(Long timestamp) {
        // Seeding Random with the interval start makes the value deterministic. Every call within
        // the same 5-second interval returns the same string.
        Random rand = new Random(timestamp);
        return String.valueOf(rand.nextLong());
    }

    @VisibleForTesting
    protected Long getCurrentIntervalTimestamp() {
        // At 12:00:17.345, 17 % 5 = 2, so this step gives 12:00:15.345, and dropping the millis
        // gives 12:00:15.000.
        DateTime now = new DateTime(CLOCK.millis());
        //grab the current seconds
        int secondOfMinute = now.getSecondOfMinute();
        //find the nearest integer multiple of 5 of the seconds
        int secondsToSubtract = secondOfMinute % INTERVAL_WINDOW_IN_SECONDS;
        //subtract from the seconds of minutes the difference between the nearest
        //multiple of 5
        DateTime currentInterval = now.minusSeconds(secondsToSubtract);
        //cut off the millis so we can provide a consistent value when checking the interval
        currentInterval = currentInterval.minusMillis(currentInterval.getMillisOfSecond());
        return currentInterval.getMillis();
    }

    @VisibleForTesting
    protected List<Long> getLastWindowOfTimestamps() {
        //get the timestamp from the start of the interval
        DateTime currentInterval = new DateTime(getCurrentIntervalTimestamp());
        //create a builder to store the timestamps
        ImmutableList.Builder<Long> timestamps = new ImmutableList.Builder<>();
        //convert the current interval timestamp into milliseconds
        long currentMillis = currentInterval.getMillis();
        //convert the window to milliseconds
        long validWindowStartingMillis = currentInterval.minusSeconds(VALID_CHECKIN_DURATION_IN_SECONDS).getMillis();
        //for each interval in milliseconds
        for(long i = currentMillis;
            i > validWindowStartingMillis;
            //subtract 5 seconds in milliseconds from the interval
            i-=1000*INTERVAL_WINDOW_IN_SECONDS) {
            //add the timestamp to the list
            timestamps.add(i);
        }
        return timestamps.build();
    }

    @Override
    public List<String> generateListOfValidStrings(String previouslyHashedValue, String secret) {
        //grab the checkins that are still valid
        List<String> stillValidCheckins = getValidCheckins();
        //for each of the valid timestamps
        ImmutableList.Builder<String> validHashesBuilder = new ImmutableList.Builder<>();

        for(String validCheckin : stillValidCheckins) {
            //add the previous hashed value to the timestamp
            LOG.warn("valid checkin "+validCheckin);
            // A null previouslyHashedValue is concatenated as the text "null".
            String hashInput = validCheckin + previouslyHashedValue;
            // These null checks only log and never stop the loop.
            if(secret == null) {
                LOG.warn("secret was null");
            }
            //get the decrypted shared secret
            String plainTextSecret = StaticSecurityServiceImpl.decryptFromSymmetricKey(secret);
            if(hashInput == null) {
                LOG.warn("hashInput was null");
            }
            if(plainTextSecret == null) {
                LOG.warn("plainTextSecret was null");
            }
            if(SessionServiceImpl.getHashAlgorithm() == null) {
                LOG.warn("SessionServiceImpl.getHashAlgorithm() was null");
            }
            //generate a hashed string with those values and add it to our list
            String computedHash = HmacSignature.generateSignature(
                    hashInput,
                    plainTextSecret.getBytes(),
                    StaticSecurityServiceImpl.decryptFromSymmetricKey(SessionServiceImpl.getHashAlgorithm())
            );
            // One hash per valid checkin, in the same newest-first order.
            validHashesBuilder.add(computedHash);
            LOG.warn("valid hash computed");
        }
        return validHashesBuilder.build();
    }

}
