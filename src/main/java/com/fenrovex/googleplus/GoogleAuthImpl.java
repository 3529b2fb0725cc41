package com.fenrovex.googleplus;

import com.fenrovex.domain.common.GoogleOAuthInfo;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.inject.Inject;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import jersey.repackaged.com.google.common.collect.Lists;

public class GoogleAuthImpl implements GoogleAuth
{
    private final GoogleIdTokenVerifier verifier;
    private final GoogleIdTokenVerifier verifierForNewerAPIs;
    private final JsonFactory jsonFactory;
    private final HttpTransport httpTransport;
    /**
     * Accepted audience values; verifyAudience passes when the token's audience equals any entry
     * here.
     */
    private final List<String> allClientIds = Lists.newArrayList
    (
            "YOUR_CLIENT_ID_1.apps.googleusercontent.com",
            "YOUR_CLIENT_ID_2.apps.googleusercontent.com",
            "YOUR_CLIENT_ID_3.apps.googleusercontent.com",
            "YOUR_CLIENT_ID_4.apps.googleusercontent.com",
            "YOUR_CLIENT_ID_5.apps.googleusercontent.com",
            "YOUR_CLIENT_ID_6.apps.googleusercontent.com",
            "YOUR_CLIENT_ID_7.apps.googleusercontent.com"
    );

    @Inject
    public GoogleAuthImpl()
    {
        jsonFactory = new JacksonFactory();
        httpTransport = new NetHttpTransport();
        verifier = new GoogleIdTokenVerifier(httpTransport, jsonFactory);
        verifierForNewerAPIs = new GoogleIdTokenVerifier.Builder(httpTransport, jsonFactory).setIssuer("https://accounts.google.com").build();
    }

    /*
            Returns true if the decrypted id token can be parsed into a GoogleIdToken payload.
            The token's signature, issuer, expiry and client id are checked as well.
     */

    @Override
    public boolean verifyGoogleOAuth(GoogleOAuthInfo tokenObj)
    {
        // The token must be decrypted with decryptFromSymmetricKey before GoogleIdToken.parse can
        // read it.
        GoogleIdToken.Payload payload = verifyIdToken(StaticSecurityServiceImpl.decryptFromSymmetricKey(tokenObj.getEncryptedIdToken()));
        if( payload != null )
        {
            return true;
        }
        return false;
    }

    private GoogleIdToken.Payload verifyIdToken(String idToken)
    {
        GoogleIdToken.Payload payload = null;
        try
        {
            GoogleIdToken token = GoogleIdToken.parse(jsonFactory,idToken);
            // The audience check runs first and needs no network. Because || short-circuits, the
            // issuer-pinned verifier is tried only when the default verifier rejects the token.
            if( token.verifyAudience(allClientIds)
                    && ( verifier.verify(token) || verifierForNewerAPIs.verify(token) ) )
            {
                payload = token.getPayload();
            }
        } catch (IOException e)
        {
            // After the engineer is emailed, payload is still null, so the caller gets false.
            ExceptionEmailer.sendExceptionToEngineer(e, "Network problem authing google account.");
        } catch (GeneralSecurityException e)
        {
            payload = null;
        }

        return payload;
    }
}
