/*
 * Holds the name of the HTTP header that carries the CSRF token.
 */
package com.fenrovex.utils;

public class GlobalVariablesUtil {
	public static  String CSRF_HEADER_KEY = "X-CSRF-Token";
	    
}
