/*
 * JSON form of a notification button, built from a stored ButtonDbObject by fromButton. NON_EMPTY
 * leaves null and empty-string fields out of the output, and ignoreUnknown lets input with extra
 * fields be read without failing. It is Serializable so it can travel through Java serialization
 * as well as JSON.
 */
package com.fenrovex.notification.service.impl;

import com.fenrovex.db.domain.ButtonDbObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * JSON form of a notification button: its kind, text, and the API call it makes when pressed.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ButtonDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private ButtonDbObject.Type type;
	private String message;
	private String actionUrl;
	private ButtonDbObject.HttpVerb httpVerb;

	/**
	 * Copies every field of the button; button must be non-null.
	 */
	public static ButtonDto fromButton(ButtonDbObject button) {
		// Only references are copied. Strings and enum constants are immutable, so later calls to
		// the button's setters do not reach this DTO.
		ButtonDto dto = new ButtonDto();
		dto.setType(button.getType());
		dto.setMessage(button.getMessage());
		dto.setActionUrl(button.getActionUrl());
		dto.setHttpVerb(button.getHttpVerb());
		return dto;
	}

	public ButtonDbObject.Type getType() {
		return type;
	}

	public void setType(ButtonDbObject.Type type) {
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

	public ButtonDbObject.HttpVerb getHttpVerb() {
		return httpVerb;
	}

	public void setHttpVerb(ButtonDbObject.HttpVerb httpVerb) {
		this.httpVerb = httpVerb;
	}

	@Override
	public String toString() {
		return "ButtonDto [type=" + type + ", message=" + message + ", actionUrl=" + actionUrl + ", httpVerb=" + httpVerb + "]";
	}
}
