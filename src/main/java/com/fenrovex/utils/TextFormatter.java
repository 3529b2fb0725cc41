/*
 * Builds the subject and body of reminder and survey emails, each returned as an
 * EmailFormatter.SubjectMessageObject made with the subject first and the message second. Every
 * method takes a name but none uses it, so the text is the same for every recipient. The five
 * reminder methods return fixed text. The two survey methods put the given URL into the body with
 * String.format, where a null URL appears as the text null.
 */
package com.fenrovex.utils;

public class TextFormatter {

	/**
	 * The name argument is ignored, so the result is the same whatever name, null included, is
	 * passed.
	 */
	public static EmailFormatter.SubjectMessageObject getNoHouseholdCreatedEmail(String name) {
		String message = "Hi! We noticed you haven't created or joined a " +
				"household in DotCom yet. The sooner you do, " +
				"the sooner you'll be spending less time on things " +
				"that aren't fun. Like bills.";
		String subject = "Where are your roommates?";

		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

	public static EmailFormatter.SubjectMessageObject getNoBillsCreatedEmail(String name) {
		String message = "Hi! It appears you haven't added any bills in DotCom yet. " +
				"What are you waiting for? It's super easy, " +
				"and you deserve for something to be easy. " +
				"Like paying bills.";
		String subject = "To pay the bills, you need to add the bills";

		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

	public static EmailFormatter.SubjectMessageObject getNoActivity2WeeksEmail(String name) {
		String message = "Hi! We're patiently waiting to amaze you. " +
				"DotCom is so simple. Let us take care of some of the drama " +
				"in your life! Like splitting and paying bills.";
		String subject = "We're waiting to impress you";

		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

	public static EmailFormatter.SubjectMessageObject getNoActivity1MonthEmail(String name) {
		String message = "Do you actually thrive on roommate drama? " +
				"Just a reminder that DotCom is ready to help you " +
				"easily split, fund, and pay your household bills. We can cure it!";
		String subject = "Do you actually enjoy roommate drama?";

		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

	public static EmailFormatter.SubjectMessageObject getYesActivity2MonthEmail(String name) {
		String message = "Wow! You and your roommates are DotCom " +
				"superstars! Did you know that we can also handle " +
				"your personal bills? Easily automate your non-shared " +
				"payments like cell phone, insurance, car, and more!";
		String subject = "How about adding more bills to the mix?";

		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

	public static EmailFormatter.SubjectMessageObject getSurveyCouponCodeEmail(String name,
			String url) {
		// The URL fills the single %s at the end of the body; any % characters in it are inserted
		// as they are, since it is an argument and not part of the format.
		String message = String.format("Ready for your other $5? Complete this survey and collect! %s", url);
				 
		String subject = "Ready for your $5?";
		
		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

	public static EmailFormatter.SubjectMessageObject getSurveyNoCouponEmail(String name,
			String url) {
		String message = String.format("Interested in giving feedback on DotCom? "
				+ "We'd love to hear from you! Complete this quick survey: %s", url);
		
		String subject = "Help us make DotCom even better";
		
		return new EmailFormatter.SubjectMessageObject(subject, message);
	}

}
