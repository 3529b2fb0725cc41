/*
 * Checked exception that keeps a failed call's JAX-RS Response so getStatus can report its HTTP
 * status.
 */
package com.fenrovex.integration.risepay;

import javax.ws.rs.core.Response;

public class UnsuccessfulOperation extends Exception {
	private static final long serialVersionUID = 1L;

	private Response response;

	public UnsuccessfulOperation(String msg, Response response) {
		super(msg);
		this.response = response;
	}

	public int getStatus() {
		return response.getStatus();
	}
}
