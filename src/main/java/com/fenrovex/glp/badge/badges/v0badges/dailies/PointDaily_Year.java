/*
 * Builds the point badge with point threshold 100 and the YEARLY level from a rule-to-integer map,
 * and caches it in a static field.
 */
package com.fenrovex.glp.badge.badges.v0badges.dailies;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

public class PointDaily_Year {
	
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		// With year here, the id becomes yearpointStreak, the name year point earner and the path
		// /badges/yearpointDaily.
		String level = "year";
		String mod = "point";
		
		// Built once; the first caller's map fixes the rules.
		if (b == null) {
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStreak", level, mod))
				.displayname(String.format("%s %s earner", level, mod))
				.displayurl(String.format("/badges/%s%sDaily", level, mod))
				.howToEarn("get 10 points")
				.category(Badge.Category.DAILY_POINTEARNER)
				.pointThreshold(100)
				.addLevel(Status.Level.YEARLY);
			
			// Copies every rule and its integer.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
					
					
		}
		
		return b;
		
	}

}
