/*
 * Implements Dropwizard role authorization for PrincipalEntity, but every authorize call throws
 * UnsupportedOperationException naming the requested role instead of answering.
 */
package com.fenrovex.auth;

import com.fenrovex.domain.common.PrincipalEntity;

import io.dropwizard.auth.Authorizer;

public class DotComAuthorizor implements Authorizer<PrincipalEntity> {

    @Override
    public boolean authorize(PrincipalEntity p, String role) {
        throw new UnsupportedOperationException("Can not authorize this user for role " + role);
    }

}
