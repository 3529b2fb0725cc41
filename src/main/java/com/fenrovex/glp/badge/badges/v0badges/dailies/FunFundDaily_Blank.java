/*
 * Builds the daily Funfund badge from a map of rules to integers, with point threshold 0 and the
 * DAILY level, and keeps it in a static field for reuse.
 */
package com.fenrovex.glp.badge.badges.v0badges.dailies;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

public class FunFundDaily_Blank {
	
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		// With these values the id becomes dailyFunfundStreak and the display name daily Funfund
		// contributer.
		String level = "daily";
		String mod = "Funfund";
		
		if (b == null) {
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStreak", level, mod))
				.displayname(String.format("%s %s contributer", level, mod))
				.displayurl(
						"https://assets.example/dailies/Tribill/Tribill_Disabled.png")
				.howToEarn("get 10 points")
				.category(Badge.Category.DAILY_FF)
				.pointThreshold(0)
				.addLevel(Status.Level.DAILY);
			
			// Copies each rule and its integer into the builder; this runs only on the first call,
			// so maps passed later have no effect.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
					
					
		}
		return b;
		
	}

}
