package com.fenrovex.notifiction.utils;

import com.fenrovex.domain.common.Environment;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

/**
 * Wires the text and push senders used by the notification service. The caller passes in the
 * Environment that selects their credentials and platforms.
 */
public class NotificationUtilsModule extends AbstractModule {

    private final Environment env;

    public NotificationUtilsModule(final Environment env) {
        this.env = env;
    }

    @Override
    protected void configure() {
        // The Android sender has no environment choice, so it is bound as is, while the other two
        // senders are built from env.
        bind(AndroidSnsPushService.class);
    }

    /**
     * Unscoped, so every injection builds a new Twilio client.
     */
    @Provides
    TwilioService provideTwilioService() {
        return new TwilioService(env);
    }

    /**
     * Unscoped, so every injection builds a new SNS client.
     */
    @Provides
    AppleSnsPush provideAppleSnsPush() {
        return new AppleSnsPushService(env);
    }
}
