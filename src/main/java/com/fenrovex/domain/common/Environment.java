/*
 * Names the four deployment environments, from production down to local.
 */
package com.fenrovex.domain.common;

public enum Environment {
	PROD,
	SANDBOX,
	DEV,
	LOCAL
}
