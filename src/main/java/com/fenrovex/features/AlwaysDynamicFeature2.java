/*
 * Attaches a single supplied filter, either request-side or response-side, to every resource
 * method regardless of annotations or path. The constructor is picked at compile time by the
 * argument's static type; it fills one field and leaves the other null.
 */
package com.fenrovex.features;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

/** Enables the features of this dynamic feature to be run for all resources. */
@Provider
public class AlwaysDynamicFeature2 implements DynamicFeature {
    private final ContainerRequestFilter requestFilter;
    private final ContainerResponseFilter responseFilter;

    public AlwaysDynamicFeature2(ContainerRequestFilter filter) {
      this.requestFilter = filter;
      this.responseFilter = null;
    }

    public AlwaysDynamicFeature2(ContainerResponseFilter filter) {
      this.responseFilter = filter;
      this.requestFilter = null;
    }

    /**
     * Ignores resourceInfo entirely and registers whichever field is non-null, so a null
     * constructor argument means nothing is registered for any method.
     */
    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
      	if (requestFilter != null)
        	context.register( requestFilter ); 
      	if( responseFilter != null)
    	  	context.register( responseFilter );
    }
}
