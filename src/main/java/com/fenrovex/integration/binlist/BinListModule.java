/*
 * Guice module that binds BinListService to the HTTP lookup only in PROD and to the fixed-answer
 * stub everywhere else.
 */
package com.fenrovex.integration.binlist;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.integration.binlist.stub.BinListServiceStub;
import com.google.inject.AbstractModule;

public class BinListModule extends AbstractModule {

    private final Environment env;

    public BinListModule(final Environment env) {
        this.env = env;
    }

    @Override
    protected void configure() {
        // Calling equals on the constant means a null env selects the stub instead of throwing.
        if (Environment.PROD.equals(this.env)) {
            bind(BinListService.class).to(BinListServiceImpl.class);
        } else {
            bind(BinListService.class).to(BinListServiceStub.class);
        }
    }

}
