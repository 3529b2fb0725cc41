/*
 * Guice module that binds RisePayService to RisePayServiceImpl and registers the client and
 * properties types for injection.
 */
package com.fenrovex.integration.risepay.service;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.integration.risepay.RisePay;
import com.fenrovex.integration.risepay.RisePayProperties;
import com.fenrovex.integration.risepay.service.impl.RisePayServiceImpl;
import com.google.inject.AbstractModule;

public class RisePayModule extends AbstractModule {

  private final Environment env;


  public RisePayModule(final Environment env) {
    this.env = env;
  }

  @Override
  protected void configure() {

    if (Environment.PROD.equals(this.env)) {
      bind(RisePayService.class).to(RisePayServiceImpl.class);
    } else {
      bind(RisePayService.class).to(RisePayServiceImpl.class);
    }

    bind(RisePay.class);
    bind(RisePayProperties.class);

    // Guice fails injector creation unless some other module supplies the Environment binding that
    // this module's constructor value does not provide.
    requireBinding(Environment.class);
  }

}
