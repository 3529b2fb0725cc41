package com.fenrovex.glp.badge.badges.v0badges.systemic;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

/**
 * Gives the silver referrer status badge with a threshold of 5, cached after the first call.
 */
public class Referrer_Silver {
	
	/**
	 * Shared by all callers; null until the first getBadge call builds it.
	 */
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		String level = "Silver";
		String mod = "Billiance";
		
		if (b == null) {
			// Gives id "SilverBillianceStatus" and display name "Silver Billiance".
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStatus", level, mod))
				.displayname(String.format("%s %s", level, mod))
				.displayurl(
						"https://assets.example/status/Billiance/Billiance_Silver.png")
				.howToEarn("refer 5 friends who sign up")
				.category(Badge.Category.REFERRER)
				.pointThreshold(5)
				.addLevel(Status.Level.SILVER);
			
			// rvm must be non-null on the first call; maps passed later are never read.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
		}
		
		return b;
		
	}

}
