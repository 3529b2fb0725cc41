package com.fenrovex.notifiction.utils;

import java.io.IOException;

/**
 * Push notifications to Apple devices.
 */
public interface AppleSnsPush {

    /**
     * Registers a device's APNs token.
     *
     * @return the ARN of the device's platform endpoint
     */
    String registerDevice(String token);

    /**
     * Pushes {@code message} to the platform endpoint {@code arn}.
     *
     * @return the message ID
     * @throws IOException when the payload cannot be written as JSON
     */
    String sendToApple(String message, String arn) throws IOException;
}
