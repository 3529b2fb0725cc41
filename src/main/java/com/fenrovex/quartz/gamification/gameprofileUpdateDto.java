package com.fenrovex.quartz.gamification;

/**
 * names the badges the gamification batch job keeps levels for
 *
 */
public class gameprofileUpdateDto {

	/**
	 * Badges earned once by a running total: points, bills paid, friends referred.
	 */
	public enum statusbadges{
		/**
		 * Reordering constants changes their ordinal() values.
		 */
		POINTS,RESPONSIBILLER,REFERER
	}

	/**
	 * Badges kept by an unbroken streak, reset when the streak breaks.
	 */
	public enum streakbadges{
		SOCIABILL,TRIBILL,BILLBOARD
	}

}
