/*
 * Holds process-wide environment and card-feature settings in static fields, which stay LOCAL and
 * enabled until init or setCardsEnabled changes them.
 */
package com.fenrovex.utils;

import com.fenrovex.domain.common.Environment;

public class EnvironmentHelper {
	private static Environment env = Environment.LOCAL;
	private static Boolean cardsEnabled = true;
	
	public static void init(Environment env){
		EnvironmentHelper.env = env;
	}
	
	public static Environment getEnvironment(){
		return env;
	}
	
	public static void setCardsEnabled(Boolean cardsEnabled){
		EnvironmentHelper.cardsEnabled = cardsEnabled;
	}
	
	public static Boolean getCardsEnabled(){
		return cardsEnabled;
	}
}
