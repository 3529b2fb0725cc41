package com.fenrovex.facebook;

/**
 * Facebook auth.
 */
public interface FacebookAuth {
    /**
     * Checks if the user is authenticated or not.
     *
     * @param userId The facebook user ID.
     * @param accessToken The access token to check.
     * @return Whether or not the user is authenticated.
     */
    boolean isUserAuthenticated(String userId, String accessToken);
}
