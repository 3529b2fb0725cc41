package com.fenrovex.glp.rules;

import com.fenrovex.glp.rules.pointfunctions.MonthlyConstantPointFunction;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jersey.repackaged.com.google.common.base.Joiner;

/**
 * A rule like DailyRule, but on a monthly period; the point function comes from
 * MonthlyConstantPointFunction.
 */
public class MonthlyRule extends Rule {
	int threshold;
	int rewardpoints;
	int pointcap;
	boolean HotStreak;
	LinkedHashMap<Integer,String> streakbadges;
	
	MonthlyRule(ArrayList<GameTrigger> gt,Boolean enabled,int threshold,int rewardpoints,int pointcap ,boolean hotstreakelegible,
			ArrayList<String> badges,ArrayList<String> streakbadges,ArrayList<String> leaderboard,ArrayList<String> reasons)
	{
		super(gt,enabled,RuleType.MONTHLY,badges,leaderboard,reasons);
		subconstructor(threshold,rewardpoints,pointcap,hotstreakelegible,streakbadges);
	}
	
	//create from one trigger constructor
	MonthlyRule(GameTrigger gt,Boolean enabled,int threshold,int rewardpoints,int pointcap ,boolean hotstreakelegible, ArrayList<String> badges,ArrayList<String> streakbadges,ArrayList<String> leaderboard,ArrayList<String> reasons)
	{
		super(gt, enabled, RuleType.MONTHLY,badges,leaderboard,reasons );
		subconstructor(threshold,rewardpoints,pointcap,hotstreakelegible,streakbadges);
	}
	
	private void subconstructor(int threshold,int rewardpoints,int pointcap , boolean hotstreakelegible, ArrayList<String> streakbadges)
	{
		this.threshold = threshold;
		this.rewardpoints = rewardpoints;
		this.pointcap = pointcap;
		this.HotStreak = hotstreakelegible;
		this.streakbadges = Rule.fromList(streakbadges);	
		// This replaces any point function set by the base constructor, so it has to run after
		// super.
		this.pf= new MonthlyConstantPointFunction(rewardpoints, threshold);
	}
	
	//returns human-readable format
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("rule", super.toString())
				.add("points",String.format("[threshold(%d) reward(%d) pointcap(%d)]", this.threshold,this.rewardpoints,this.pointcap) )
				.add("hotstreak",HotStreak )
				.add("streak_badges", (!streakbadges.isEmpty()  ? Joiner.on("\t").join(LinkedHashtoList(streakbadges)):"NONE" ))
				.toString();
	}
	
	//returns CSS format
	public String CSSschema()
	{
		return String.format("%s,%s,%s,%s,%s,%s", super.CSSschemasuper(),"threshold","rewardpoints","pointcap","HotStreak","streakbadges");
	}
	public String toCSS()
	{
		//this is badgemap conversion to string
		ArrayList<String> streakbadges = Rule.LinkedHashtoList(this.streakbadges);
		String badgestring="";
		for (String s: streakbadges)
		{
			// Each badge is followed by "|", so a non-empty result ends with "|" and an empty map
			// gives "".
			badgestring+=s;
			badgestring+="|";
		}
		return String.format("%s,%d,%d,%d,%b,%s", super.toCSSsuper(),threshold,rewardpoints,pointcap,HotStreak,badgestring);
		
		
	}
}
