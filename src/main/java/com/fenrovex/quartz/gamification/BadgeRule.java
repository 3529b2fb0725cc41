/*
 * Turns a raw count for a status or streak badge type into a badge level by comparing it with
 * fixed per-level thresholds. Two static rule tables, one per badge family, are built together on
 * first use. Both public getMyLevel overloads pass their table entry to one private comparison.
 */
package com.fenrovex.quartz.gamification;

import com.fenrovex.quartz.gamification.gamebadgesDBO.Level;
import com.fenrovex.utils.ExceptionEmailer;

import java.util.HashMap;
import java.util.Map;

/**
 * determine the level for various types of badge
 *
 */
public class BadgeRule {

	/**
	 * Each value maps a level to the lowest count that reaches it; the field stays null until init
	 * runs.
	 */
	private static 	Map<gameprofileUpdateDto.statusbadges,Map<gamebadgesDBO.Level,Integer>> statusrules;
	private static 	Map<gameprofileUpdateDto.streakbadges,Map<gamebadgesDBO.Level,Integer>> streakrules;
	
	/**
	 * Returns the shared table itself, so any change a caller makes to it affects every later
	 * level lookup.
	 */
	public static 	Map<gameprofileUpdateDto.statusbadges,Map<gamebadgesDBO.Level,Integer>> getStatusrules(){
		if (statusrules == null){
			init();
		}
		return statusrules;
	}
	public static 	Map<gameprofileUpdateDto.streakbadges,Map<gamebadgesDBO.Level,Integer>> getStreakrules(){
		if (streakrules == null){
			init();
		}
		return streakrules;
	}
	
	
	
	/**
	 * A type with no entry in the table gives a null map, and the first threshold lookup then
	 * throws NullPointerException.
	 */
	public static gamebadgesDBO.Level getMyLevel(gameprofileUpdateDto.statusbadges type, int points){
		if (statusrules == null){
			init();
		}
		return getMyLevel(statusrules.get(type), points,type.toString());
		
	}
	
	
	/**
	 * Tests thresholds from low to high. For POINTS with 50, 50 is not below 10 but is below 100,
	 * so the result is BRONZE. The map needs BRONZE, SILVER and GOLD entries because each one is
	 * unboxed to int.
	 */
	private static gamebadgesDBO.Level getMyLevel(Map<gamebadgesDBO.Level,Integer> map, int points, String type){
		if (points < map.get(Level.BRONZE)) return gamebadgesDBO.Level.MEMBER;
		if (points < map.get(Level.SILVER)) return gamebadgesDBO.Level.BRONZE;
		if (points < map.get(Level.GOLD)) return gamebadgesDBO.Level.SILVER;
		if (points >= map.get(Level.GOLD)) return gamebadgesDBO.Level.GOLD;
		Exception e = new Exception();
		ExceptionEmailer.sendExceptionToEngineer(e, "couldnt extract level from:" + type + " with " +points);
		return gamebadgesDBO.Level.MEMBER;
	}
	
	/**
	 * For BILLBOARD, a streak of 7 meets the SILVER threshold of 7 but not GOLD at 30, giving
	 * SILVER.
	 */
	public static gamebadgesDBO.Level getMyLevel(gameprofileUpdateDto.streakbadges type, int points){
		if (streakrules == null){
			init();
		}
		return getMyLevel(streakrules.get(type), points,type.toString());
	}
	
	
	/**
	 * Checks only statusrules because this method is the only place the two tables are filled, and
	 * it fills both together.
	 */
	private static void init(){
		if (statusrules == null){
			initstatusrules();
			initstreakrules();
		}
	}
	private static void initstreakrules() {
		streakrules = new HashMap<gameprofileUpdateDto.streakbadges,Map<gamebadgesDBO.Level,Integer>>();
		//sociabill
		
		HashMap<gamebadgesDBO.Level,Integer> socialbill = new HashMap<gamebadgesDBO.Level,Integer>();
		socialbill.put(Level.BRONZE,1);socialbill.put(Level.SILVER,3);socialbill.put(Level.GOLD,5);
		streakrules.put(gameprofileUpdateDto.streakbadges.SOCIABILL, socialbill);

		//tri bill
		HashMap<gamebadgesDBO.Level,Integer> tribill = new HashMap<gamebadgesDBO.Level,Integer>();
		tribill.put(Level.BRONZE,1);tribill.put(Level.SILVER,5);tribill.put(Level.GOLD,10);
		streakrules.put(gameprofileUpdateDto.streakbadges.TRIBILL, tribill);
		
		//billboard
		HashMap<gamebadgesDBO.Level,Integer> billboard = new HashMap<gamebadgesDBO.Level,Integer>();
		billboard.put(Level.BRONZE,1);billboard.put(Level.SILVER,7);billboard.put(Level.GOLD,30);
		streakrules.put(gameprofileUpdateDto.streakbadges.BILLBOARD, billboard);

	}
	private static void initstatusrules() {
		statusrules = new HashMap<gameprofileUpdateDto.statusbadges,Map<gamebadgesDBO.Level,Integer>>();
		
		//points
		HashMap<gamebadgesDBO.Level,Integer> points = new HashMap<gamebadgesDBO.Level,Integer>();
		points.put(Level.BRONZE,10);points.put(Level.SILVER,100);points.put(Level.GOLD,1000);
		statusrules.put(gameprofileUpdateDto.statusbadges.POINTS, points);
		
		//respnsibiller
		HashMap<gamebadgesDBO.Level,Integer> responsibiller = new HashMap<gamebadgesDBO.Level,Integer>();
		responsibiller.put(Level.BRONZE,1);responsibiller.put(Level.SILVER,12);responsibiller.put(Level.GOLD,60);
		statusrules.put(gameprofileUpdateDto.statusbadges.RESPONSIBILLER, responsibiller);
		
		//referer
		HashMap<gamebadgesDBO.Level,Integer> referrer = new HashMap<gamebadgesDBO.Level,Integer>();
		referrer.put(Level.BRONZE,1);referrer.put(Level.SILVER,5);referrer.put(Level.GOLD,10);
		referrer.put(Level.PLAT,25);
		statusrules.put(gameprofileUpdateDto.statusbadges.REFERER, referrer);
		
		
	}
}
