/*
 * Supplies the cached daily rule for SHARE_FACEBOOK: 5 points per share through an EVERYTIME
 * functor, tagged SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class FaceBookShare_Daily {
	
	static Rule rule;
	
	public static Rule getRule(){
		// The rule is built once, and later calls return the stored Rule; the systemic share rule
		// listens to the same trigger.
		if(rule == null){
			// The 5-point cap applies per day.
			rule = new Rule.Builder()
			.setName("FaceBookShare_Daily")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(5.0)
			.setInterval(Rule.Interval.DAILY)
			.addTrigger(GameTrigger.SHARE_FACEBOOK)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}
}
