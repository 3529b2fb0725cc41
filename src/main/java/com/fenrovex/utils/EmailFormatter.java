/*
 * Builds the subject and body of the lifecycle emails. Each public getter reads a plain-text
 * template from a path under src/main/resources/emails, fills its format specifiers with
 * String.format, and pairs the result with a fixed subject in a SubjectMessageObject. The paths
 * are relative, so the templates are found only when the process's working directory is the
 * project root.
 */
package com.fenrovex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class EmailFormatter {
	/**
	 * Plain file paths, not classpath resources; fileToString opens them with FileReader.
	 */
	private static String accountCreationEmail = "src/main/resources/emails/AccountCreationEmail";
	private static String noHouseholdCreatedEmail = "src/main/resources/emails/NoHouseholdCreatedEmail";
	private static String noBillsCreatedEmail = "src/main/resources/emails/NoBillsAddedEmail";
	private static String noActivity2WeeksEmail = "src/main/resources/emails/NoActivityIn2WeeksEmail";
	private static String noActivity1MonthEmail = "src/main/resources/emails/NoActivity1MonthEmail";
	private static String yesActivity1MonthEmail = "src/main/resources/emails/YesActivity1MonthEmail";
	private static String yesActivity2MonthEmail = "src/main/resources/emails/YesActivity2MonthEmail";
	private static String SurveyCouponCodeEmail = "src/main/resources/emails/SurveyCouponCodeEmail";
	private static String SurveyNoCouponEmail = "src/main/resources/emails/SurveyNoCouponEmail";

	/**
	 * Mutable holder for the subject and body pair that every getter returns.
	 */
	public static class SubjectMessageObject {
		String subject;
		String message;

		public SubjectMessageObject(String subject, String message) {
			this.subject = subject;
			this.message = message;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return "EmailObj [subject=" + subject + ", message=" + message + "]";
		}

	}

	public static SubjectMessageObject getAccountCreationEmail(String name) {
		// The name fills the template's first %s; a literal percent sign in a template has to be
		// written as %% or String.format fails.
		String message = String.format(fileToString(accountCreationEmail), name);
		String subject = "Welcome to DotCom";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getNoHouseholdCreatedEmail(String name) {
		String message = String.format(fileToString(noHouseholdCreatedEmail), name);
		String subject = "Where are your roommates?";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getNoBillsCreatedEmail(String name) {
		String message = String.format(fileToString(noBillsCreatedEmail), name);
		String subject = "To pay the bills, you need to add the bills";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getNoActivity2WeeksEmail(String name) {
		String message = String.format(fileToString(noActivity2WeeksEmail), name);
		String subject = "We're patiently waiting to impress you";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getNoActivity1MonthEmail(String name) {
		// Each $ in this template is replaced with two spaces and a bullet before formatting, so a
		// template line "$Pay rent" becomes "  •Pay rent".
		String message = String.format(fileToString(noActivity1MonthEmail).replace("$", "  \u2022"), name);
		String subject = "Do you actually enjoy roommate drama?";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getYesActivity1MonthEmail(String name) {
		String message = String.format(fileToString(yesActivity1MonthEmail), name);
		String subject = "Bills are fun now, aren't they?";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getYesActivity2MonthEmail(String name) {
		String message = String.format(fileToString(yesActivity2MonthEmail), name);
		String subject = "How about adding more bills to the mix?";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getSurveyCouponCodeEmail(String name, String url) {
		// Takes two arguments: the name fills the first specifier and the url the second, in
		// order, unless the template uses explicit argument indices.
		String message = String.format(fileToString(SurveyCouponCodeEmail), name, url);
		String subject = "Ready for your $5?";
		return new SubjectMessageObject(subject, message);
	}

	public static SubjectMessageObject getSurveyNoCouponEmail(String name, String url) {
		String message = String.format(fileToString(SurveyNoCouponEmail), name, url);
		String subject = "Help us make DotCom even better";
		return new SubjectMessageObject(subject, message);
	}

	private static File getFile(String fileName) {
		return new File(fileName);
	}

	/**
	 * Reads the whole file line by line and appends \n after each line, so lines "a" and "b" give
	 * "a\nb\n" whatever the file's own line endings are. On an IOException it prints the trace and
	 * returns null, and the calling String.format then throws NullPointerException.
	 */
	private static String fileToString(String fileName) {
		File file = getFile(fileName);
		String out = "";
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				out += line + "\n";
			}
			return out;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
