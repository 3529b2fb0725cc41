/*
 * Functional interface whose execute yields a JAX-RS Response; wrap runs it and reads the entity
 * as the given type, or returns null when there is no entity.
 */
package com.fenrovex.integration.risepay;

import javax.ws.rs.core.Response;

@FunctionalInterface
public interface Wrapper {
	public Response execute() throws UnsuccessfulOperation;

	public default <T> T wrap(Class<T> type) throws UnsuccessfulOperation {
		Response response = null;

		try {
			response = execute();
			return response.hasEntity() ? response.readEntity(type) : null;
		} catch (RuntimeException e) {
			throw e;
		}

	}
}
