/*
 * Registers Apple device tokens with SNS and publishes alerts to the resulting endpoints. The
 * constructor picks the environment once, and that choice fixes both the platform application ARN
 * used for registration and the platform key used in published payloads. Keeping the two paired
 * means every message carries the key that matches the application its endpoints were created
 * under. The SNS client lives as long as the service.
 */
package com.fenrovex.notifiction.utils;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.PublishRequest;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.ObjectMapperUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Push notifications to Apple devices through SNS. PROD uses the APNS platform application;
 * every other environment uses APNS_SANDBOX, which serves development builds of the app.
 */
public class AppleSnsPushService implements AppleSnsPush {

    private static final String prodPlatformApplicationArn = "arn:aws:sns:us-east-1:123456789012:app/APNS/dotcom_ios";
    private static final String sandboxPlatformApplicationArn = "arn:aws:sns:us-east-1:123456789012:app/APNS_SANDBOX/dotcom_ios";

    private final AmazonSNSClient snsClient;
    private final String platform;
    private final String platformApplicationArn;

    /**
     * Reads the environment from EnvironmentHelper and delegates to the environment-based
     * constructor.
     */
    public AppleSnsPushService() {
        this(EnvironmentHelper.getEnvironment());
    }

    public AppleSnsPushService(final Environment env) {
        // Only PROD selects APNS. Any other value, including null, falls through to the sandbox
        // pair.
        if (Environment.PROD.equals(env)) {
            platform = "APNS";
            platformApplicationArn = prodPlatformApplicationArn;
        } else {
            platform = "APNS_SANDBOX";
            platformApplicationArn = sandboxPlatformApplicationArn;
        }
        // Credentials come from the default provider chain. The region is us-east-1, the same
        // region named in both ARNs.
        snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
        snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
    }

    @Override
    public String registerDevice(final String token) {
        return snsClient.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                .withPlatformApplicationArn(platformApplicationArn)
                .withToken(token)).getEndpointArn();
    }

    @Override
    public String sendToApple(final String message, final String arn) throws IOException {
        // For the message "Paid", the inner map becomes
        // {"aps":{"alert":"Paid","sound":"default"}}, and the outer map then holds that JSON as a
        // string under "APNS" or "APNS_SANDBOX". HashMap order is not fixed, so key order in the
        // output may vary.
        final Map<String, Object> aps = new HashMap<>();
        aps.put("alert", message);
        aps.put("sound", "default");
        final Map<String, Object> apns = new HashMap<>();
        apns.put("aps", aps);
        final Map<String, String> payload = new HashMap<>();
        payload.put(platform, ObjectMapperUtil.toJson(apns));
        // The "json" message structure makes SNS read the payload as a map of per-platform strings
        // and deliver the entry for the endpoint's platform. The SNS message id is returned.
        return snsClient.publish(new PublishRequest()
                .withTargetArn(arn)
                .withMessageStructure("json")
                .withMessage(ObjectMapperUtil.toJson(payload))).getMessageId();
    }
}
