/*
 * Builds the Sharer badge in the DAILY_SHARER category, with point threshold 0 and the YEARLY
 * level, from a rule-to-integer map, and caches it in a static field.
 */
package com.fenrovex.glp.badge.badges.v0badges.dailies;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

public class SharerDaily_Blank {
	
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		// These give the id dailySharerStreak and, through the plain two-word format, the display
		// name daily Sharer.
		String level = "daily";
		String mod = "Sharer";
		
		// Only the first call reads the map; later calls return the stored badge.
		if (b == null) {
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStreak", level, mod))
				.displayname(String.format("%s %s", level, mod))
				.displayurl(
						"https://assets.example/dailies/billboard/Billboard_Disabled.png")
				.howToEarn("get 10 points")
				.category(Badge.Category.DAILY_SHARER)
				.pointThreshold(0)
				.addLevel(Status.Level.YEARLY);
			
			// Adds each rule from the map with its integer.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
					
					
		}
		
		return b;
		
	}

}
