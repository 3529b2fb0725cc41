/*
 * Removes hyphens, parentheses and spaces from a phone number string, so "(555) 010-2000" becomes
 * "5550102000". Other characters such as dots or plus signs are kept.
 */
package com.fenrovex.utils;

/**
 * Phone number utilities
 * 
 *
 */
public class PhoneNumberUtil {

	public static String formatPhoneNumber(String phoneNumberString){
		
		phoneNumberString= phoneNumberString.replace ("-","" );
		phoneNumberString= phoneNumberString.replace ("(","" );
		phoneNumberString= phoneNumberString.replace (")","" );
		phoneNumberString= phoneNumberString.replace (" ","" );
		
		return phoneNumberString;
	}

}
