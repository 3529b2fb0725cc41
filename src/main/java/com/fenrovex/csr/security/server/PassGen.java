package com.fenrovex.csr.security.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds random passwords from the character pools below.
 */
public class PassGen {
	/**
	 * Generates a random password with a length between minLength and maxLength,
	 * containing at least one character of each required class.
	 *
	 * @return the generated password, or null if the constraints cannot be met
	 */
	public static String generate(
		boolean mustHaveLowercase,
		boolean mustHaveUppercase,
		boolean mustHaveDigit,
		boolean mustHaveNonAlphaNumeric,
		int minLength,
		int maxLength) {
		String rp = null;

		// An inverted range cannot be met, so null is returned before anything is generated.
		if (minLength > maxLength) return null;
		int countConditions = 0;
		if (mustHaveLowercase) countConditions++;
		if (mustHaveUppercase) countConditions++;
		if (mustHaveDigit) countConditions++;
		if (mustHaveNonAlphaNumeric) countConditions++;

		// Each required class takes one character, so maxLength must fit them all; all four flags
		// with maxLength 3 returns null.
		if (maxLength < countConditions) return null;

		// Raise the floor so the required characters always fit, e.g. minLength 2 with three flags
		// becomes 3.
		if (minLength < countConditions) minLength = countConditions;

		int passwordLength = 10;

		// Length is 10 whenever the range includes 10; min 8 max 12 always gives 10, while min 12
		// max 16 gives 12 to 16 inclusive.
		if (minLength > 10 || maxLength < 10) {
			passwordLength = minLength + (int) (Math.random() * (maxLength - minLength + 1));
		}
		String lowerCase = "abcdefghjklmnopqrstuvwxyz"; // Notice lack of i which could look like capital i or l
		String upperCase = "ABCDEFGHJKLMNPQRSTUVWXYZ"; // Notice lack of o which could look like a 0
		String digits = "23456789"; // Notice lack of 0 and 1
		String nonAlphaNumeric = "~@#$%^&*()_+=-`{}[]:\"';<>?.,";
		String allChars = lowerCase + upperCase + digits + nonAlphaNumeric;

		int charCount = 0;
		StringBuilder sb = new StringBuilder(passwordLength);
		SecureRandom sr = new SecureRandom();

		boolean shuffleRequired = false;

		if (mustHaveLowercase) {
			int index = (int) (sr.nextInt(lowerCase.length()));

			sb.append(lowerCase.charAt(index));
			shuffleRequired = true;
			charCount++;
		}
		if (mustHaveUppercase) {
			int index = (int) (sr.nextInt(upperCase.length()));

			sb.append(upperCase.charAt(index));
			shuffleRequired = true;
			charCount++;
		}
		if (mustHaveDigit) {
			int index = (int) (sr.nextInt(digits.length()));

			sb.append(digits.charAt(index));
			shuffleRequired = true;
			charCount++;
		}
		if (mustHaveNonAlphaNumeric) {
			int index = (int) (sr.nextInt(nonAlphaNumeric.length()));

			sb.append(nonAlphaNumeric.charAt(index));
			shuffleRequired = true;
			charCount++;
		}
		// The rest is drawn from every pool, so a required class may appear more than once.
		for (int i = 0; i < passwordLength - charCount; i++) {
			int index = (int) (sr.nextInt(allChars.length()));
			sb.append(allChars.charAt(index));
		}
		// The required characters were appended first in a fixed class order; shuffling keeps them
		// from sitting at predictable positions.
		if (shuffleRequired) {
			// Let's shuffle
			List<Character> chars = new ArrayList<Character>();

			for (char c : sb.toString().toCharArray()) {
				chars.add(c);
			}
			sb = new StringBuilder(passwordLength);

			// Removes a randomly chosen character each pass, so every character is used exactly
			// once.
			while (chars.size() > 0) {
				int index = (int) (sr.nextInt(chars.size()));

				sb.append(chars.remove(index));
			}
		}
		rp = sb.toString();

		return rp;
	}

	/**
	 * Main entry point
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		boolean mustHaveLowercase = true;
		boolean mustHaveUppercase = true;
		boolean mustHaveDigit = true;
		boolean mustHaveNonAlphaNumeric = true;

		int minLength = 10;
		int maxLength = 10;

		for (int i = 0; i < 10; i++) {
			String randomPassword = generate(
				mustHaveLowercase,
				mustHaveUppercase,
				mustHaveDigit,
				mustHaveNonAlphaNumeric,
				minLength,
				maxLength);

			System.out.println("Random password: " + randomPassword);
		}

	}

}
