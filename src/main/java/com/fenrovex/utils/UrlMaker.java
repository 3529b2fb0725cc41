/*
 * Builds notification URLs on a templated host by putting Joda DateTime timestamps, rendered with
 * toString, into fixed path templates.
 */
package com.fenrovex.utils;

import org.joda.time.DateTime;

public class UrlMaker {
	public static String makeAllNotifiaitonUrl(){
		DateTime now = new DateTime(System.currentTimeMillis());
		// 1000*60*60*24 is 86,400,000 ms, or 24 hours, which still fits in an int.
		DateTime yesterday = new DateTime(System.currentTimeMillis() - 1000*60*60*24);
		return String.format("https://{{URL}}:8443/notifications/allnotifications/start/%s/end/%s", now.toString(),yesterday.toString());
	}
	public static String makeNotificaitonReadBefore() {
		DateTime now = new DateTime(System.currentTimeMillis());
		return String.format("https://{{URL}}:8443/notifications/read/%s", now.toString());
	}
}
