/*
 * Guice wiring for the Allied integration: binds HttpRequestUtil, maps AlliedService to
 * AlliedServiceImpl, and while configuring sets up Properties for production or non-production.
 */
package com.fenrovex.integration.allied.service.impl;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.integration.allied.HttpRequestUtil;
import com.fenrovex.integration.allied.Properties;
import com.fenrovex.integration.allied.service.AlliedService;
import com.google.inject.AbstractModule;

public class AlliedServiceModule extends AbstractModule {

  private final Environment env;

  public AlliedServiceModule(Environment env) {
    this.env = env;
  }

  @Override
  protected void configure() {
    bind(HttpRequestUtil.class);
    // Any environment other than PROD, including null, initializes the non-production settings.
    if (Environment.PROD.equals(env)) {
      Properties.init(true);
    } else {
      Properties.init(false);
    }
    bind(AlliedService.class).to(AlliedServiceImpl.class);
  }
}
