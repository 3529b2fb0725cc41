/*
 * Dropwizard authorizer for PrincipalEntity in which every call to authorize throws
 * UnsupportedOperationException naming the requested role.
 */
package com.fenrovex.csr.auth;

import com.fenrovex.domain.common.PrincipalEntity;

import io.dropwizard.auth.Authorizer;

public class DotComAuthorizor implements Authorizer<PrincipalEntity> {

    @Override
    public boolean authorize(final PrincipalEntity account, final String role) {
        throw new UnsupportedOperationException("Can not authorize this user for role " + role);
    }
}
