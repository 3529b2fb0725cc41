package com.fenrovex.facebook;

import com.google.inject.AbstractModule;

/**
 * <p> Wires up the Facebook auth. </p>
 *
 */
public class FacebookModule extends AbstractModule {

    @Override
    protected void configure() {
        // Unscoped binding, so each injection of FacebookAuth constructs a new FacebookAuthImpl.
        bind(FacebookAuth.class).to(FacebookAuthImpl.class);
    }

}
