/*
 * Embeddable description of a button that triggers one HTTP call: its kind, label text, target URL
 * and verb.
 */
package com.fenrovex.db.domain;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Buttons that invoke a single API call when pressed.
 *
 */
@Embeddable
public class ButtonDbObject {

	public static enum HttpVerb { POST, GET };

	private Type type;
	private String message;
	private String actionUrl;
	private HttpVerb httpVerb;
	
	
	public ButtonDbObject(Type t, String message, String url, HttpVerb httpVerb){
		this.type = t;
		this.message = message;
		this.actionUrl = url;
		this.httpVerb = httpVerb;
	}
	
	/**
	 * Returns a NONE button with empty text and URL and a null verb.
	 */
	public static ButtonDbObject emptyButton(){
		return new ButtonDbObject(Type.NONE, "", "", null);
	}
	public static ButtonDbObject makeButton(Type type, String buttonText, String buttonUrl, HttpVerb httpVerb){
		return new ButtonDbObject(type, buttonText, buttonUrl, httpVerb);
	}

	/**
	 * Needed by JPA to build the embeddable when it loads rows.
	 */
	public ButtonDbObject(){}
	
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getActionUrl() {
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	@Enumerated(EnumType.STRING)
	public HttpVerb getHttpVerb() {
		return httpVerb;
	}
	public void setHttpVerb(HttpVerb httpVerb) {
		this.httpVerb = httpVerb;
	}

	public enum Type {
		GOOD,
		BAD,
		NONE,

		APPROVED,
		DECLINED;
	}
}
