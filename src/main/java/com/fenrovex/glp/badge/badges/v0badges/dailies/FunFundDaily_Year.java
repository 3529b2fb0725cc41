/*
 * Builds the yearly Funfund badge with point threshold 100 and the YEARLY level from a
 * rule-to-integer map, and holds it in a static field.
 */
package com.fenrovex.glp.badge.badges.v0badges.dailies;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

public class FunFundDaily_Year {
	
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		// These values produce the id yearlyFunfundStreak and the display name yearly Funfund
		// contributer.
		String level = "yearly";
		String mod = "Funfund";
		
		// Only the first caller's map shapes the badge, because b is returned unchanged once it is
		// set.
		if (b == null) {
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStreak", level, mod))
				.displayname(String.format("%s %s contributer", level, mod))
				.displayurl(
						"https://assets.example/dailies/Tribill/Tribill_Gold.png")
				.howToEarn("get 10 points")
				.category(Badge.Category.DAILY_FF)
				.pointThreshold(100)
				.addLevel(Status.Level.YEARLY);
			
			// Every key is added together with its mapped integer.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
					
					
		}
		return b;
		
	}

}
