/*
 * Attaches the supplied filter to a resource method only when that method has neither
 * NoRequestValidation nor NoAuth.
 */
package com.fenrovex.features;

import com.fenrovex.auth.NoAuth;
import com.fenrovex.domain.dto.NoRequestValidation;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

/** Enables and disables the request validation function. */
public class DynamicRequestValidationFeature implements DynamicFeature {
  private final ContainerRequestFilter filter;

  public DynamicRequestValidationFeature(ContainerRequestFilter filter) {
    this.filter = filter;
  }

  @Override
  public void configure(ResourceInfo resourceInfo, FeatureContext context) {
    // Either annotation opts out on its own. A NoAuth method skips this filter even without
    // NoRequestValidation.
    if (resourceInfo.getResourceMethod().getAnnotation(NoRequestValidation.class) == null
    && resourceInfo.getResourceMethod().getAnnotation(NoAuth.class) == null) {
      context.register(filter);
    }
  }

}
