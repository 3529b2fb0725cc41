/*
 * Supplies the cached daily rule named RoundUpToFunfund_daily for ROUNDUP_FUNFUND: 5 points per
 * event, tagged RESPONSIBILLER and SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class RoundUpFunFund_Daily {
	
	static Rule rule;
	
	public static Rule getRule(){
		// The 5-point cap equals one event's worth of points.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("RoundUpToFunfund_daily")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(5.0)
			.setInterval(Rule.Interval.DAILY)
			.addTrigger(GameTrigger.ROUNDUP_FUNFUND)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}

}
