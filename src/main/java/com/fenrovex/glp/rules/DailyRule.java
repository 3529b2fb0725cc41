/*
 * Builds a daily rule: it adds a threshold, a reward amount, a point cap, a hot-streak flag and
 * streak badges to the trigger, badge and leaderboard data that Rule keeps. Both constructors hand
 * the shared part to Rule first and then fill these fields through subconstructor, which also
 * builds the point function. The rule can then be printed as readable text or as one CSV line
 * whose columns follow CSSschema.
 */
package com.fenrovex.glp.rules;

import com.fenrovex.glp.rules.pointfunctions.DailyConstantPointFunction;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jersey.repackaged.com.google.common.base.Joiner;

public class DailyRule extends Rule {
	int threshold;
	int rewardpoints;
	int pointcap;
	boolean isDailyHotStreak;
	LinkedHashMap<Integer,String> streakbadges;
	
	/**
	 * The list form lets one rule answer several triggers; the single-trigger form below has Rule
	 * wrap its trigger in a one-element list.
	 */
	DailyRule(ArrayList<GameTrigger> gt,Boolean enabled,int threshold,int rewardpoints,int pointcap ,boolean hotstreakelegible,
			ArrayList<String> badges,ArrayList<String> streakbadges,ArrayList<String> leaderboard,ArrayList<String> reasons)
	{
		super(gt,enabled,RuleType.DAILY,badges,leaderboard,reasons);
		subconstructor(threshold,rewardpoints,pointcap,hotstreakelegible,streakbadges);
	}
	
	//create from one trigger constructor
	DailyRule(GameTrigger gt,Boolean enabled,int threshold,int rewardpoints,int pointcap ,boolean hotstreakelegible, ArrayList<String> badges,ArrayList<String> streakbadges,ArrayList<String> leaderboard,ArrayList<String> reasons)
	{
		super(gt, enabled, RuleType.DAILY,badges,leaderboard,reasons );
		subconstructor(threshold,rewardpoints,pointcap,hotstreakelegible,streakbadges);
	}
	
	/**
	 * Shared tail of both constructors. Streak badge entries go through Rule.fromList, so each
	 * must read "key,value" with an integer key or construction throws.
	 */
	private void subconstructor(int threshold,int rewardpoints,int pointcap , boolean hotstreakelegible, ArrayList<String> streakbadges)
	{
		this.threshold = threshold;
		this.rewardpoints = rewardpoints;
		this.pointcap = pointcap;
		this.isDailyHotStreak = hotstreakelegible;
		this.streakbadges = Rule.fromList(streakbadges);
		// Only reward and threshold reach the point function; pointcap is stored and printed but
		// not used here.
		pf= new DailyConstantPointFunction(rewardpoints, threshold);
	}
	
	//returns human-readable format
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("rule", super.toString())
				.add("points",String.format("[threshold(%d) reward(%d) pointcap(%d)]", this.threshold,this.rewardpoints,this.pointcap) )
				.add("hotstreak",isDailyHotStreak )
				.add("streak_badges", (!streakbadges.isEmpty()  ? Joiner.on("\t").join(LinkedHashtoList(streakbadges)):"NONE" ))
				.toString();
	}
	
	//returns CSS format
	public String CSSschema()
	{
		return super.CSSschemasuper()+","+"threshold"+","+"rewardpoints"+","+"pointcap"+","+"isDailyHotStrek"+","+"streakbadges";
	}
	public String toCSS()
	{
		//this is badgemap conversion to string
		String out="";
		// Streak badges are written in map insertion order, each as "key(value) " with a trailing
		// space, so entry 2 with value a gives "2(a) ".
		for (Integer i: streakbadges.keySet())
		{
			out+=String.format("%d(%s) ", i,streakbadges.get(i));
		}
		
		return String.format("%s,%d,%d,%d,%b,%s", super.toCSSsuper(),threshold,rewardpoints,pointcap,isDailyHotStreak,out);
	}
}
