/*
 * Contract for deciding whether the Google sign-in token carried in a GoogleOAuthInfo is valid.
 */
package com.fenrovex.googleplus;

import com.fenrovex.domain.common.GoogleOAuthInfo;

public interface GoogleAuth
{
    boolean verifyGoogleOAuth(GoogleOAuthInfo tokenObj);
}
