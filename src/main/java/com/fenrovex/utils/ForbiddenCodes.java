package com.fenrovex.utils;

/**
 * The ForbiddenCodes enum holds the constants that are used on the 403 path
 */

public enum ForbiddenCodes
{
	/**
	 * Currently the only 403 code.
	 */
	ACCOUNT_ALREADY_EXISTS;
}
