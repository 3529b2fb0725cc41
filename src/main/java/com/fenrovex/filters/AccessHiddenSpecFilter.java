package com.fenrovex.filters;

import io.swagger.core.filter.AbstractSpecFilter;
import io.swagger.model.ApiDescription;
import io.swagger.models.Operation;
import io.swagger.models.parameters.Parameter;

import java.util.List;
import java.util.Map;

/**
 * Leaves out of the generated Swagger spec the parameters marked {@code @ApiParam(access = "hidden")},
 * such as the {@code @Auth} principal, which the server fills in and a caller never sends.
 */
public class AccessHiddenSpecFilter extends AbstractSpecFilter {

	private static final String HIDDEN = "hidden";

	@Override
	public boolean isParamAllowed(Parameter parameter, Operation operation, ApiDescription api,
			Map<String, List<String>> params, Map<String, String> cookies, Map<String, List<String>> headers) {
		// The constant comes first, so a parameter with no access value is kept instead of
		// throwing.
		return !HIDDEN.equals(parameter.getAccess());
	}
}
