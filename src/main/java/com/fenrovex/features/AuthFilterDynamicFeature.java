/*
 * Registers the given request filter on a method unless the method carries NoAuth. A method whose
 * name contains "docs" or "swagger" still gets the filter even when it carries NoAuth.
 */
package com.fenrovex.features;

import com.fenrovex.auth.NoAuth;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

// This component handles dynamically enabling, or disabling, the Auth Filter
// on a per method basis.
@Provider
public class AuthFilterDynamicFeature implements DynamicFeature {
    private final ContainerRequestFilter authFilter;
    public AuthFilterDynamicFeature(ContainerRequestFilter filter) {
      this.authFilter = filter;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
      // The name test is case-sensitive. A NoAuth method named swaggerSpec gets the filter, but a
      // NoAuth method named getSwaggerJson does not.
      if (resourceInfo.getResourceMethod().getAnnotation(NoAuth.class) == null || 
    		  resourceInfo.getResourceMethod().getName().contains("docs") || 
    		  resourceInfo.getResourceMethod().getName().contains("swagger"))
        context.register(authFilter);
    }
}
