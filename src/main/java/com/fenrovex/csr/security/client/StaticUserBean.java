/*
 * Holds one set of user form values (names, email, passwords and a few others) in static fields,
 * read and written through static getters and setters. Because the fields are static, every caller
 * in the JVM shares the same values, and each setter overwrites whatever any earlier caller
 * stored.
 */
package com.fenrovex.csr.security.client;

/**
 * Has no instance state; an instance gives access to nothing beyond what the static methods
 * already share.
 */
public class StaticUserBean {
	/**
	 * Every field starts null, so any getter returns null until its setter has run; setters store
	 * whatever they receive, null included, without checks.
	 */
	private static String username = null;
	private static String password = null;
	private static String password2 = null;
	private static String first = null;
	private static String last = null;
	private static String email = null;
	private static String hidden = null;
	private static String message = null;
	private static String random = null;
	private static String passline = null;
	private static String group = null;

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		StaticUserBean.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		StaticUserBean.password = password;
	}

	public static String getPassword2() {
		return password2;
	}

	public static void setPassword2(String password2) {
		StaticUserBean.password2 = password2;
	}

	public static String getFirst() {
		return first;
	}

	public static void setFirst(String first) {
		StaticUserBean.first = first;
	}

	public static String getLast() {
		return last;
	}

	public static void setLast(String last) {
		StaticUserBean.last = last;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String email) {
		StaticUserBean.email = email;
	}

	public static String getHidden() {
		return hidden;
	}

	public static void setHidden(String hidden) {
		StaticUserBean.hidden = hidden;
	}

	public static void setMessage(String message) {
		StaticUserBean.message = message;
	}

	public static String getMessage() {
		return message;
	}

	public static void setRandom(String random) {
		StaticUserBean.random = random;
	}

	public static String getRandom() {
		return random;
	}

	public static void setPassline(String passline) {
		StaticUserBean.passline = passline;
	}

	public static String getPassline() {
		return passline;
	}

	public static void setGroup(String group) {
		StaticUserBean.group = group;
	}

	public static String getGroup() {
		return group;
	}
}
