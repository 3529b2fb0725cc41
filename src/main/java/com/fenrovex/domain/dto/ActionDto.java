/*
 * Card button payload for the JSON feed, inheriting the next-step and CSRF fields of
 * BaseJsonObject.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * A card button: the label shown, the client method it calls and that method's arguments.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private String method;
	/**
	 * Starts as null, unlike Action's empty list. Until it is set, the key is left out of the
	 * JSON.
	 */
	private List<String> args;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public List<String> getArgs() {
		return args;
	}

	public void setArgs(List<String> args) {
		this.args = args;
	}
}
