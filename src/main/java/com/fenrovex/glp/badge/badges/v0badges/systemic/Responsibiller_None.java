package com.fenrovex.glp.badge.badges.v0badges.systemic;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

/**
 * Gives the zero-threshold responsibiller status badge, so every account holds at least this one;
 * cached after the first call with the rules of the first map passed in.
 */
public class Responsibiller_None {
	
	/**
	 * Shared by all callers; null until the first getBadge call builds it.
	 */
	static Badge b;
	
	// built once on the first call; later calls return the cached badge
	public static Badge getBadge(HashMap<Rule, Integer> rvm) {
		String level = "Member";
		String mod = "Sensibill";
		
		if (b == null) {
			// Gives id "MemberSensibillStatus" and display name "Member Sensibill"; threshold 0 is
			// met at once.
			Badge.Builder bb = new Badge.Builder()
			
				.id(String.format("%s%sStatus", level, mod))
				.displayname(String.format("%s %s", level, mod))
				.displayurl(
						"https://assets.example/status/Sensibill/Sensibill_Disabled.png")
				.howToEarn("prefund your balance")
				.category(Badge.Category.RESPONSIBILLER)
				.pointThreshold(0)
				.addLevel(Status.Level.MEMBER);
			
			// rvm must be non-null on the first call, or it throws NullPointerException.
			for(Rule r:rvm.keySet()) {
					bb.addRule(r,rvm.get(r));
			}
			b = bb.build();
		}
		
		return b;
		
	}

}
