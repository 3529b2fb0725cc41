/*
 * Builds the SocialShare Rule on the first getRule call and caches it in a static field for all
 * later calls.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;
import com.fenrovex.glp.triggers.Share_Other_Trigger;

public class SocialShare_Systemic  {

	 static Rule rule;
	
	public static Rule getRule() {
	     if (rule==null) {
		     // Registers two triggers, Share_Other_Trigger.gt and SHARE_FORUM, against the SOCIAL
		     // classification alone; the 5.0 points per event equal the 5.0 interval cap.
		     rule = new Rule.Builder()
						.setName("SocialShare")
						.setPointsPerEvent(5.0)
						.setMaxPointsPerInterval(5.0)
						.setInterval(Rule.Interval.SYSTEMIC)
						.addFunctor(TriggerFunctor.Type.PROBABLISTIC)
						.addProbability(0.5)
						.addTrigger(Share_Other_Trigger.gt)
						.addTrigger(GameTrigger.SHARE_FORUM)
						.addAppliesTo(LeaderBoard.Classification.SOCIAL)
						.build();
		}
		return rule;
	}
}
