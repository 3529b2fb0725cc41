package com.fenrovex.glp.badge.badges.v0badges.systemic;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

/**
 * Gives the bronze responsibiller status badge with a threshold of 1, cached after the first call.
 */
public class Responsibiller_Bronze {
	
	/**
	 * Shared by all callers; null until the first getBadge call builds it.
	 */
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		String level = "Bronze";
		String mod = "Sensibill";
		
		if (b == null) {
			// Gives id "BronzeSensibillStatus" and display name "Bronze Sensibill".
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStatus", level, mod))
				.displayname(String.format("%s %s", level, mod))
				.displayurl(
						"https://assets.example/status/Sensibill/Sensibill_Bronze.png")
				.howToEarn("prefund your balance once")
				.category(Badge.Category.RESPONSIBILLER)
				.pointThreshold(1)
				.addLevel(Status.Level.BRONZE);
			
			// rvm must be non-null on the first call; maps passed later are never read.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
		}
		
		return b;
		
	}

}
