/*
 * Guice module that makes GoogleAuthImpl the implementation injected for GoogleAuth.
 */
package com.fenrovex.googleplus;

import com.google.inject.AbstractModule;

public class GoogleAuthModule extends AbstractModule
{

    @Override
    protected void configure()
    {
        bind(GoogleAuth.class).to(GoogleAuthImpl.class);
    }
}
