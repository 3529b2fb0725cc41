/*
 * Registers CookieExpirationFilter by class on every resource method, so the runtime creates and
 * manages the filter instance.
 */
package com.fenrovex.features;

import com.fenrovex.filters.CookieExpirationFilter;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

public class CookieExpirationFeature implements DynamicFeature {

	@Override
	public void configure(ResourceInfo resourceInfo, FeatureContext context) {
		context.register( CookieExpirationFilter.class );
	}

}
