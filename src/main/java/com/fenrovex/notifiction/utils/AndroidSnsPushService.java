package com.fenrovex.notifiction.utils;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.PublishRequest;
import com.fenrovex.utils.ObjectMapperUtil;

import java.io.IOException;
import java.util.Collections;

/**
 * Push notifications to Android devices through the SNS GCM platform application.
 */
public class AndroidSnsPushService {

    private static final String PLATFORM = "GCM";
    private static final String platformApplicationArn = "arn:aws:sns:us-east-1:123456789012:app/GCM/dotcom_android";

    private final AmazonSNSClient snsClient;

    public AndroidSnsPushService() {
        // The region is fixed to us-east-1, the region named in platformApplicationArn.
        snsClient = new AmazonSNSClient(new DefaultAWSCredentialsProviderChain());
        snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
    }

    /**
     * Registers a device's GCM registration token with SNS.
     *
     * @return the ARN of the device's platform endpoint
     */
    public String createandroidpush(final String token) {
        // The returned endpoint ARN is the arn that sendToGoogle later publishes to.
        return snsClient.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                .withPlatformApplicationArn(platformApplicationArn)
                .withToken(token)).getEndpointArn();
    }

    /**
     * Pushes {@code message} to the platform endpoint {@code arn}.
     *
     * @return the SNS message ID
     * @throws IOException when the payload cannot be written as JSON
     */
    public String sendToGoogle(final String message, final String arn) throws IOException {
        final String gcm = ObjectMapperUtil.toJson(
                Collections.singletonMap("data", Collections.singletonMap("message", message)));
        // With message structure "json", SNS takes a map from platform key to a string. The GCM
        // payload is therefore serialized twice: the inner JSON becomes a string value under
        // "GCM".
        final String payload = ObjectMapperUtil.toJson(Collections.singletonMap(PLATFORM, gcm));
        return snsClient.publish(new PublishRequest()
                .withTargetArn(arn)
                .withMessageStructure("json")
                .withMessage(payload)).getMessageId();
    }
}
