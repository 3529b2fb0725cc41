/*
 * Guice module whose configure adds no bindings.
 */
package com.fenrovex.db.dao.exceptions;

import com.google.inject.AbstractModule;

public class DaoExceptionMapperModule extends AbstractModule {

    
    @Override
    protected void configure() {
    }

}
