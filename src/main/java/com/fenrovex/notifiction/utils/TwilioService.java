package com.fenrovex.notifiction.utils;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.base.Strings;
import com.twilio.sdk.TwilioRestClient;
import com.twilio.sdk.TwilioRestException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends text messages through Twilio. The account SID and auth token are held encrypted and
 * decrypted when the client is built; LOCAL uses plain values in Twilio's format, as the other
 * LOCAL branches do. Setting the system property {@code twilio.url} points the client at another
 * REST endpoint (e.g. a local stand-in) instead of the SDK's default.
 */
public class TwilioService {

    /** System property naming a REST endpoint to use instead of the SDK's default. */
    public static final String ENDPOINT_PROPERTY = "twilio.url";

    /* The encrypted Twilio account SID. */
    private static final String encryptedAccountSid = "<ENCRYPTED_TWILIO_ACCOUNT_SID>";
    /* The encrypted Twilio auth token. */
    private static final String encryptedAuthToken = "<ENCRYPTED_TWILIO_AUTH_TOKEN>";
    /* The Twilio number texts are sent from. */
    private static final String fromNumber = "<TWILIO_FROM_NUMBER>";

    /* LOCAL values: well-formed, but not an account; texts only reach a stand-in set by twilio.url. */
    private static final String localAccountSid = "AC00000000000000000000000000000000";
    private static final String localAuthToken = "00000000000000000000000000000000";
    /* Twilio's magic test sender number. */
    private static final String localFromNumber = "+15005550006";

    private final TwilioRestClient client;
    private final String from;

    public TwilioService() {
        this(EnvironmentHelper.getEnvironment());
    }

    public TwilioService(final Environment env) {
        // Only LOCAL uses the plain values. A null environment takes the decrypting branch.
        if (Environment.LOCAL.equals(env)) {
            client = new TwilioRestClient(localAccountSid, localAuthToken);
            from = localFromNumber;
        } else {
            client = new TwilioRestClient(StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedAccountSid),
                    StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedAuthToken));
            from = fromNumber;
        }
        // The override is read after either branch, so it applies in every environment, once per
        // constructed service.
        final String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        // An empty property counts as unset, and the SDK's default endpoint stays.
        if (!Strings.isNullOrEmpty(endpoint)) {
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Texts {@code body} to the phone number {@code to}.
     *
     * @throws TwilioRestException when Twilio rejects the message
     */
    public void sendTextMessage(final String to, final String body) throws TwilioRestException {
        // To, From and Body are the Twilio message parameters. Capacity 3 matches the three added.
        final List<NameValuePair> params = new ArrayList<>(3);
        params.add(new BasicNameValuePair("To", to));
        params.add(new BasicNameValuePair("From", from));
        params.add(new BasicNameValuePair("Body", body));
        client.getAccount().getMessageFactory().create(params);
    }
}
