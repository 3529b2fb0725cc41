package com.fenrovex.domain.customercommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * A card button or card tap: the client UI method to call (see UiMethodConstants) with its
 * arguments, and the label shown on the button.
 */
public class Action {

	private String label;
	private String method;
	/**
	 * Starts empty so getArgs and addArg work without setup.
	 */
	private List<String> args = new ArrayList<>();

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

	/**
	 * Appends one argument after those already set.
	 */
	public void addArg(String arg) {
		// setArgs may have stored null. Otherwise a list given to setArgs is added to as it is, so
		// the caller's list changes too.
		if (args == null) {
			args = new ArrayList<>();
		}
		args.add(arg);
	}
}
